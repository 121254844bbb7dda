/*
 * Abstract Binder base that also implements RemoteInterface, for service-side objects to extend.
 */
package app.ipc2;

public abstract class BinderStub extends android.os.Binder implements RemoteInterface, android.os.IInterface
{
    public static final int DEFAULT_CODE = 0;

    public BinderStub() { }
}

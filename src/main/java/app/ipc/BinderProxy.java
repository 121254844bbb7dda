/*
 * Final BinderProxyBase subclass that also implements RemoteInterface; its constructor passes the
 * remote binder, descriptor and method code straight to the base.
 */
package app.ipc;

import android.os.IBinder;

import app.binder.BinderProxyBase;

public final class BinderProxy extends BinderProxyBase implements RemoteInterface {
    public BinderProxy(IBinder remote, String descriptor, int methodCode) {
        super(remote, descriptor, methodCode);
    }
}

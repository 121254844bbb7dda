/*
 * Marker over IInterface with no methods, implemented by both BinderProxy and BinderStub.
 */
package app.ipc2;

public interface RemoteInterface extends android.os.IInterface { }

/*
 * Wraps a remote IBinder and sends synchronous requests, returning the reply Parcel, which the
 * caller then owns and must recycle.
 */
package app.ipc2;

public final class BinderProxy implements RemoteInterface, android.os.IInterface
{
    public final android.os.IBinder asBinder() { return remote; }

    public BinderProxy(android.os.IBinder ref) { remote = ref; }

    public final android.os.Parcel transact(android.os.Parcel request, int command)
     throws android.os.RemoteException
    {
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            // Flag 0 makes the call block until the remote side replies.
            remote.transact(command, request, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, so errors surface here
            // instead of being returned.
            reply.readException();
        }
        catch (RuntimeException | android.os.RemoteException e) {
            // A failure recycles reply before rethrowing, so it is not returned.
            reply.recycle();
            throw e;
        }
        finally {
            // Runs on every path, so callers must not reuse the request after this call.
            request.recycle();
        }
        return reply;
    }

    public final android.os.IBinder remote;
}

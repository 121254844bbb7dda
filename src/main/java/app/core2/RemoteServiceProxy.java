/*
 * Client binder proxy whose four calls each take a request from obtainRequest and write the
 * caller's callback and a name first, then call-specific values. Each passes the reply of transact
 * to b.d and returns its result. The transaction code picks the remote method: 2 openSession, 4
 * queryInfo, 7 setEnabledWithTimeout, 8 openSessionWithExtra.
 */
package app.core2;

public final class RemoteServiceProxy extends app.binder.BinderProxyBase
{
    public final app.ipc.RemoteResult openSession(app.ipc.RemoteCallback fromApp, String name, int version) throws android.os.RemoteException
    {
        android.os.Parcel _data = obtainRequest();
        app.parcel.ParcelWriter.writeStrongInterface(_data, fromApp);
        _data.writeString(name);
        _data.writeInt(version);
        return androidx.activity.result.b.d(transact(_data, 2));
    }

    public final app.ipc.RemoteResult openSessionWithExtra(app.ipc.RemoteCallback fromApp, String name, int version, app.ipc.RemoteCallback toApp) throws android.os.RemoteException
    {
        android.os.Parcel _data = obtainRequest();
        app.parcel.ParcelWriter.writeStrongInterface(_data, fromApp);
        _data.writeString(name);
        _data.writeInt(version);
        // Same layout as openSession with a second callback appended; the receiver must read it
        // after the version.
        app.parcel.ParcelWriter.writeStrongInterface(_data, toApp);
        return androidx.activity.result.b.d(transact(_data, 8));
    }

    public final app.ipc.RemoteResult queryInfo(app.ipc.RemoteCallback fromApp, String name, int version) throws android.os.RemoteException
    {
        android.os.Parcel _data = obtainRequest();
        app.parcel.ParcelWriter.writeStrongInterface(_data, fromApp);
        _data.writeString(name);
        _data.writeInt(version);
        return androidx.activity.result.b.d(transact(_data, 4));
    }

    public final app.ipc.RemoteResult setEnabledWithTimeout(app.ipc.RemoteCallback fromApp, String name, boolean boolValue, long longValue)
            throws android.os.RemoteException
    {
        android.os.Parcel _data = obtainRequest();
        app.parcel.ParcelWriter.writeStrongInterface(_data, fromApp);
        _data.writeString(name);
        // The flag travels as an int, 1 for true and 0 for false, followed by the long.
        _data.writeInt(boolValue ? 1 : 0);
        _data.writeLong(longValue);
        return androidx.activity.result.b.d(transact(_data, 7));
    }

    public RemoteServiceProxy(android.os.IBinder remote, String interfaceDescriptor, int tag)
    { super(remote, interfaceDescriptor, tag); }
}

/*
 * Client binder proxy whose two calls send the same request layout: callback, name, version,
 * optional callback. They differ only in transaction code, 2 for openChannel and 3 for
 * closeChannel, and each passes the reply of transact to b.d and returns its result.
 */
package app.core2;

public final class RemoteChannelProxy extends app.binder.BinderProxyBase
{
    public final app.ipc.RemoteResult openChannel(app.ipc.RemoteCallback bridge, String name, int version, app.ipc.RemoteCallback optional) throws android.os.RemoteException
    {
        android.os.Parcel _data = obtainRequest();
        // The remote side must read the fields in this exact order: interface, string, int,
        // interface.
        app.parcel.ParcelWriter.writeStrongInterface(_data, bridge);
        _data.writeString(name);
        _data.writeInt(version);
        app.parcel.ParcelWriter.writeStrongInterface(_data, optional);
        return androidx.activity.result.b.d(transact(_data, 2));
    }

    public final app.ipc.RemoteResult closeChannel(app.ipc.RemoteCallback bridge, String name, int version, app.ipc.RemoteCallback optional) throws android.os.RemoteException
    {
        android.os.Parcel _data = obtainRequest();
        app.parcel.ParcelWriter.writeStrongInterface(_data, bridge);
        _data.writeString(name);
        _data.writeInt(version);
        app.parcel.ParcelWriter.writeStrongInterface(_data, optional);
        return androidx.activity.result.b.d(transact(_data, 3));
    }

    public RemoteChannelProxy(android.os.IBinder remote, String interfaceDescriptor, int tag)
    { super(remote, interfaceDescriptor, tag); }
}

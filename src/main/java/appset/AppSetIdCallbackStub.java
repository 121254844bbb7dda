/*
 * Receives the App Set ID reply over Binder and completes the pending result held by the
 * ResultSource given at construction. The constructor registers this object under the
 * IAppSetIdCallback descriptor, so asBinder returns the object itself. Incoming in-range
 * transactions are checked against that descriptor. Only code 1 is handled: it unpacks an optional
 * Status and an optional zzc, builds an IdInfo from the zzc, and sets either the result or a
 * failure.
 */
package appset;

import app.appsetapi.IdInfo;

import app.gmsapi.ApiFailure;

import app.tasks.ResultSource;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public final class AppSetIdCallbackStub extends Binder implements IInterface {
    public final ResultSource callback;

    public AppSetIdCallbackStub(ResultSource callback) {
        this.callback = callback;
        this.attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = true;
        // Codes above 0xFFFFFF go to Binder's own handling first. Codes in range must start with
        // the interface token, which enforceInterface checks and consumes before the payload is
        // read.
        if(code > 0xFFFFFF) {
            if(super.onTransact(code, data, reply, flags)) {
                return true;
            }
        }
        else {
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        if(code == 1) {
            Parcelable.Creator<Status> statusCreator = Status.CREATOR;
            int marker = ParcelCodec.marker;
            // Each parcelable is preceded by an int flag where 0 means null, so the reads must
            // follow the writer's order: status flag and body, then result flag and body.
            int hasStatus = data.readInt();
            Status status = (Status)(hasStatus == 0 ? null : statusCreator.createFromParcel(data));
            zzc result = (zzc)(data.readInt() == 0 ? null : zzc.CREATOR.createFromParcel(data));
            IdInfo info = result == null ? null : new IdInfo(result.e, result.f);
            int statusCode = status.f;
            ResultSource source = this.callback;
            // When status.f is zero or below, the info is delivered, and it is null if the result
            // flag was 0. Otherwise the whole status is wrapped in an ApiFailure.
            if(statusCode <= 0) {
                source.pending.setResult(info);
            }
            else {
                source.pending.setFailure(new ApiFailure(status));
            }
        }
        else {
            // Any code other than 1 reports the transaction as unhandled.
            handled = false;
        }
        return handled;
    }
}

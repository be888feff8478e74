/*
 * Client-side proxy that turns the two service calls into Binder transactions on the wrapped
 * IBinder, building each request with obtainInterfaceParcel and sending it through
 * transactAndRead.
 */
package evritix;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends ProxyBase implements AdvertisingIdService {
    AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isAdTrackingLimited(boolean value) throws RemoteException {
        Parcel data = this.obtainInterfaceParcel();
        ParcelUtils.writeBoolean(data, true);
        // Transaction code 2; the reply is recycled here because transactAndRead hands ownership
        // of it to the caller.
        Parcel reply = this.transactAndRead(2, data);
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel reply = this.transactAndRead(1, this.obtainInterfaceParcel());
        String id = reply.readString();
        reply.recycle();
        return id;
    }
}

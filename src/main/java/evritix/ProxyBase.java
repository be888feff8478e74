/*
 * Holds the remote IBinder and supplies request parcels and blocking transactions to the proxy
 * subclasses.
 */
package evritix;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ProxyBase implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected ProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        // the descriptor argument is ignored, the advertising id service descriptor is always used
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainInterfaceParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the request with flags 0, which makes a blocking call, and lets readException rethrow
     * any exception the remote side wrote. The request parcel is always recycled. The reply is
     * recycled only on failure, so on success the caller owns it and must recycle it.
     */
    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {

            this.binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {

            data.recycle();
        }

        return reply;
    }
}

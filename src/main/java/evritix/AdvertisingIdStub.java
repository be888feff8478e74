/*
 * Converts a raw IBinder into an AdvertisingIdService.
 */
package evritix;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends BinderStub implements AdvertisingIdService {


    /**
     * Returns null for a null binder, and the object itself when the binder has a local
     * AdvertisingIdService under that descriptor. Otherwise it returns a new AdvertisingIdProxy
     * that forwards calls over Binder.
     */
    public static AdvertisingIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            return localInterface instanceof AdvertisingIdService ? (AdvertisingIdService) localInterface : new AdvertisingIdProxy(binder);
        }
    }
}

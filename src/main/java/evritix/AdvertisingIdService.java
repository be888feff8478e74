/*
 * Declares the two remote calls that AdvertisingIdProxy sends over Binder.
 */
package evritix;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

    boolean isAdTrackingLimited(boolean value) throws RemoteException;

    String getAdvertisingId() throws RemoteException;
}

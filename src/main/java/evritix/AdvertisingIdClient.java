/*
 * start binds with the application context and creates a new client for each call.
 * onServiceConnected then reads the id off the main thread and unbinds afterwards. A null service
 * or a null id leaves AppConfig unchanged, and a RemoteException is only logged.
 * onServiceDisconnected has nothing to undo, because results are written only on success.
 */
package evritix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.common.LogUtils;
import config.AppConfig;

/**
 * Binds Play services' advertising-id service and hands the id to AppConfig (advertisingId and
 * googleId). The binder call runs on a background thread; the service is unbound afterwards.
 */
public final class AdvertisingIdClient implements ServiceConnection {

    private final Context context;

    private AdvertisingIdClient(Context context) {
        this.context = context;
    }

    public static void start(Context context) {
        Context app = context.getApplicationContext();
        // Sets the package as well as the action, because Android requires an explicit intent to
        // bind another app's service.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        app.bindService(intent, new AdvertisingIdClient(app), Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AdvertisingIdService service = AdvertisingIdStub.asInterface(binder);
        // The binder call can block, and ServiceConnection callbacks arrive on the main thread, so
        // the call runs on a thread of its own.
        new Thread(() -> {
            try {
                String id = service == null ? null : service.getAdvertisingId();
                if (id != null) {
                    AppConfig.INSTANCE.setAdvertisingId(id);
                    AppConfig.INSTANCE.setGoogleId(id);
                }
            } catch (RemoteException e) {
                LogUtils.instance.logError("AdvertisingId", "getAdvertisingId failed " + e);
            }
            // Reached after success, after a null id and after a RemoteException, so the binding
            // is released in each of those cases.
            context.unbindService(this);
        }).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}

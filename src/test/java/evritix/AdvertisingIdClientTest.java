/*
 * Application start has already asked for the Play services advertising-id service. The test
 * answers that bind with a binder, runs AdvertisingIdClient.start, and checks that the id reaches
 * AppConfig as both the advertising id and the Google id. It also checks that the id reaches the
 * common request parameters as gaid in its androidSin form.
 */
package evritix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import androidx.core.app.util.EncodeUtils;
import app.net.RequestFactory;
import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdClientTest {

    private static final String ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    @Test
    public void advertisingIdReachesTheRequestParamsAsGaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is peeked before start is called, so the intent was sent while the application was
        // being created.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals("com.google.android.gms.ads.identifier.service.START", started.getAction());
        assertEquals("com.google.android.gms", started.getPackage());
        // Play services is a device service: a plain binder answers as its advertising-id service.
        Binder playServices = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                // After the interface token check, transaction code 1 answers with the id and any
                // other code answers with null.
                reply.writeString(code == 1 ? ID : null);
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), playServices);
        AdvertisingIdClient.start(app);
        // The id arrives asynchronously, so the test polls AppConfig.
        TestBackend.await(() -> ID.equals(AppConfig.INSTANCE.getAdvertisingId()));
        assertEquals(ID, AppConfig.INSTANCE.getGoogleId());
        assertEquals(EncodeUtils.androidSin(ID), RequestFactory.CommonParams.buildCommonParams(app).getString("gaid"));
    }
}

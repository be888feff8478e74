/*
 * Checks that when the backend lists this device's ANDROID_ID as a test device,
 * OverseasStoreService.checkTestDevice asks the backend and then sets getIsTestDevice to true. The
 * test waits because the answer arrives asynchronously.
 */
package app.net;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import backend.BackendServer;
import iap.billing.OverseasStoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TestDeviceTest {

    @Test
    public void testDeviceAnswerReachesStoreService() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        BackendServer backend = TestBackend.start();
        // The id added here must match the ANDROID_ID set above for the backend to answer that
        // this is a test device.
        backend.testDevices.add("device-1");
        OverseasStoreService store = OverseasStoreService.Companion.getInstance();
        store.checkTestDevice();
        TestBackend.await(store::getIsTestDevice);
        backend.stop();
    }
}

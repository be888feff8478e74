package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SensorsUploadTest {

    @Test
    public void eventIsUploadedWithDeviceAndNetworkProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-s");
        BackendServer backend = TestBackend.start();
        // The app's config picks ThinkingData; TrackerHolder builds this one in SENSOR mode.
        ShenceTracker tracker = new ShenceTracker(app, new EventReportParams.Builder().build());
        tracker.track("book_open", new JSONObject().put("book", "b1"));
        TestBackend.await(() -> !backend.sensorsEvents.isEmpty());
        JSONObject event = backend.sensorsEvents.get(0);
        JSONObject params = event.getJSONObject("params");
        assertEquals("book_open", event.getString("eventName"));
        assertEquals("device-s", event.getString("deviceId"));
        assertEquals("b1", params.getString("book"));
        assertEquals("device-s", params.getString("$device_id"));
        assertEquals("Android", params.getString("$os"));
        // Robolectric's network has no type name; the network properties are still read and sent.
        assertTrue(params.has("$network_type") && params.has("$wifi"));
        backend.stop();
    }
}

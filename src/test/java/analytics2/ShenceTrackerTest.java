/*
 * Drives ShenceTracker against a local BackendServer started through TestBackend. The device id
 * and a Wi-Fi network are set up first. A cold-start upload is made to fail, and the test then
 * checks what the later uploads carry, including a second tracker's own cold start.
 */
package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ShenceTrackerTest {

    /**
     * Returns the params of the first uploaded event with that name, unlike lastTracked in the
     * other test, or null when there is none.
     */
    private static JSONObject uploaded(BackendServer backend, String name) throws Exception {
        for (JSONObject e : backend.sensorsEvents) {
            if (e.getString("eventName").equals(name)) return e.getJSONObject("params");
        }
        return null;
    }

    @Test
    public void uploadsDeviceAndNetworkInfoAndRetriesAFailedColdStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-s");
        // A connected Wi-Fi network, so every upload is expected to report WIFI and set $wifi to
        // true.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves the type name unset
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        BackendServer backend = TestBackend.start();
        EventReportParams.Builder params = new EventReportParams.Builder();
        params.setChannel("gp");
        ShenceTracker tracker = new ShenceTracker(app, params.build());

        // Injects the upload failure that the log check below waits for.
        backend.failNext(1, 1);
        tracker.trackAppStart(false);
        TestBackend.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("failure injected")));
        // The brief wait after the failure log gives any immediate retry a chance to land, so the
        // empty check shows the $AppStart was held back.
        Thread.sleep(200);
        assertTrue(backend.sensorsEvents.isEmpty());

        // The app's own $device_id is overridden: the assertions below expect the real device id
        // in every upload.
        tracker.track("read_chapter", new JSONObject().put("book", 3).put("$device_id", "spoofed"));
        // Two events are expected here: the held $AppStart is resent together with read_chapter.
        TestBackend.await(() -> backend.sensorsEvents.size() == 2);
        JSONObject start = uploaded(backend, "$AppStart");
        JSONObject read = uploaded(backend, "read_chapter");
        // The cold start is reported with $resume_from_background false, matching the false passed
        // to trackAppStart.
        assertFalse(start.getBoolean("$resume_from_background"));
        assertEquals(3, read.getInt("book"));
        for (JSONObject p : new JSONObject[] {start, read}) {
            assertEquals("device-s", p.getString("$device_id"));
            assertEquals("Android", p.getString("$os"));
            assertEquals("YOUR_APP_ID", p.getString("prd_id"));
            assertEquals("gp", p.getString("b_channel"));
            assertEquals("WIFI", p.getString("$network_type"));
            assertTrue(p.getBoolean("$wifi"));
        }

        // With no activity showing, a new tracker's first event reports the cold start.
        new ShenceTracker(app, params.build()).track("open_book", new JSONObject());
        TestBackend.await(() -> backend.sensorsEvents.size() == 4);
        // Exactly two $AppStart events are expected: the retried one and the new tracker's cold
        // start, with open_book making the fourth upload.
        assertEquals(2, backend.sensorsEvents.stream().filter(e -> e.optString("eventName").equals("$AppStart")).count());
        backend.stop();
    }
}

/*
 * Checks that a profile field sent through SdkFacade.sendProfile becomes a super property: it
 * shows up on an event logged afterwards in the tracker, and it is saved into Firebase Analytics'
 * default event parameters.
 */
package analytics2;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkcore.SdkFacade;
import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SuperPropertiesTest {

    @Test
    public void superPropertiesReachTrackerAndFirebase() throws Exception {
        SdkFacade.sendProfile(new JSONObject().put("vip_level", "2"));
        SdkFacade.logEvent("open_shelf", null);
        // The profile is sent before logEvent, so the tracked open_shelf event already carries
        // vip_level "2"; EventTrackingTest.lastTracked finds the newest event with that name.
        assertEquals("2", EventTrackingTest.lastTracked("open_shelf").getString("vip_level"));
        // Firebase Analytics (the served library) keeps its default event parameters in its prefs.
        TestBackend.await(() -> SdkFacade.getApplication()
                .getSharedPreferences("com.google.android.gms.measurement.prefs", 0)
                .getString("default_event_parameters", "").contains("vip_level"));
    }
}

/*
 * Robolectric tests. The first checks that the SDK's init event and an app-logged event reach
 * ThinkingAnalyticsSDK with the same common properties. The second checks that Firebase analytics
 * depends only on its own flag.
 */
package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import firebase.FirebaseConfig;
import firebase.FirebaseHelper;
import sdkcore.SdkFacade;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    /**
     * Scans every event the latest ThinkingAnalyticsSDK instance tracked and keeps the properties
     * of the last one with that name. Returns null when there is none.
     */
    static JSONObject lastTracked(String name) throws Exception {
        JSONObject found = null;
        for (JSONObject e : ThinkingAnalyticsSDK.getLastInstance().getTrackedEvents()) {
            if (e.getString("event").equals(name)) found = e.getJSONObject("properties");
        }
        return found;
    }

    @Test
    public void initAndLoggedEventsReachThinkingDataWithCommonProperties() throws Exception {
        assertEquals(ReportChannel.THINK_DATA, TrackerHolder.getMode());
        SdkFacade.logEvent("read_chapter", new JSONObject().put("book", 3));
        // The init event and the app's event must carry identical common properties.
        for (JSONObject p : new JSONObject[] {lastTracked("SeaHorseSdk_Init"), lastTracked("read_chapter")}) {
            assertEquals("1", p.getString("b_channel"));
            assertEquals("YOUR_APP_ID", p.getString("prd_id"));
            assertEquals("2.0.2.7", p.getString("sdk_version_name"));
            assertEquals("Miles Land", p.getString("app_name"));
        }
        // The app's own property must survive next to the common ones.
        assertEquals(3, lastTracked("read_chapter").getInt("book"));
    }

    @Test
    public void firebaseAnalyticsFollowsItsOwnSettingNotLogging() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseHelper.INSTANCE.init(app, new FirebaseConfig.Builder().setAutoInit(true)
                .setAnalyticsEnabled(true).setLoggingEnabled(false).build());
        assertNotNull(FirebaseHelper.INSTANCE.getAnalyticsFeature());
        // A re-init with analytics off must clear the feature that the first call set, so init
        // replaces earlier state rather than adding to it.
        FirebaseHelper.INSTANCE.init(app, new FirebaseConfig.Builder().setAutoInit(true)
                .setAnalyticsEnabled(false).setLoggingEnabled(true).build());
        assertNull(FirebaseHelper.INSTANCE.getAnalyticsFeature());
    }
}

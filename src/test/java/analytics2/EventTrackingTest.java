package analytics2;

import static org.junit.Assert.assertEquals;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkcore.SdkFacade;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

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
        for (JSONObject p : new JSONObject[] {lastTracked("SeaHorseSdk_Init"), lastTracked("read_chapter")}) {
            assertEquals("1", p.getString("b_channel"));
            assertEquals("YOUR_APP_ID", p.getString("prd_id"));
            assertEquals("2.0.2.7", p.getString("sdk_version_name"));
            assertEquals("Miles Land", p.getString("app_name"));
        }
        assertEquals(3, lastTracked("read_chapter").getInt("book"));
    }
}

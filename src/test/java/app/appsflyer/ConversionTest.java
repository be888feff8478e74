/*
 * Exercises the AppsFlyer conversion path by building AppsFlyerHelper's private ConversionListener
 * through reflection and calling its success and failure callbacks directly. Each callback is
 * expected to turn the attribution map into an AppFlyerDataBeans for the given BeansListener. It
 * should also store the raw map in AppFlyerSp, track AFSuccess or AFFail in ThinkingData, and
 * upload the data to the test backend keyed by ANDROID_ID. The second test feeds AppsFlyerHelper's
 * static listener instead, then checks that AppsFlyerManager replays the last beans to a listener
 * registered afterwards.
 */
package app.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import backend.BackendServer;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.appsflyer.AppsFlyerConversionListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestBackend;

/**
 * AppsFlyer's servers are out of reach here, so the test plays the AppsFlyer SDK's part: it calls
 * the conversion listener AppsFlyerHelper.init builds and hands to AppsFlyerLib.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {

    /**
     * Looks up the nested class by its binary name and its (long, BeansListener, Context)
     * constructor. setAccessible is needed because that constructor cannot be reached from here.
     * The long argument is given the current time.
     */
    private static AppsFlyerConversionListener afCallback(BeansListener listener) throws Exception {
        Constructor<?> c = Class.forName("app.appsflyer.AppsFlyerHelper$ConversionListener")
                .getDeclaredConstructor(long.class, BeansListener.class, Context.class);
        c.setAccessible(true);
        return (AppsFlyerConversionListener) c.newInstance(System.currentTimeMillis(), listener, RuntimeEnvironment.getApplication());
    }

    /**
     * Counts tracked events with the given name in the last ThinkingData instance. Events from
     * earlier calls stay in that list, so tests compare a count taken before a callback with one
     * taken after.
     */
    private static int tracked(String name) throws Exception {
        int n = 0;
        for (JSONObject e : ThinkingAnalyticsSDK.getLastInstance().getTrackedEvents()) {
            if (e.getString("event").equals(name)) n++;
        }
        return n;
    }

    @Test
    public void conversionDataGivesBeansStoredJsonAndUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The upload is keyed by ANDROID_ID, so "device-c" is the key the backend lookup below
        // uses.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-c");
        BackendServer backend = TestBackend.start();
        List<AppFlyerDataBeans> got = new ArrayList<>();
        // This count is taken before the callback, so the check below needs exactly one new
        // AFSuccess.
        int successes = tracked("AFSuccess");
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "facebook_int");
        data.put("campaign", "summer");
        data.put("af_channel", "Instagram");
        data.put("adgroup", "g1");
        data.put("install_time", "2024-05-01 10:00:00");
        data.put("is_first_launch", true);
        // got::add serves as the BeansListener, so each callback appends one bean in call order:
        // index 0 is the paid one, 1 the organic one, 2 the failure.
        afCallback(got::add).onConversionDataSuccess(data);

        AppFlyerDataBeans paid = got.get(0);
        // af_status "Non-organic" gives isOrganic false, and af_channel becomes the channel.
        assertFalse(paid.isOrganic());
        assertEquals("Instagram", paid.getChannel());
        assertEquals("facebook_int", paid.getMediaSource());
        assertEquals("summer", paid.getCampaign());
        assertEquals("g1", paid.getAdgroup());
        assertEquals("2024-05-01 10:00:00", paid.getInstallTime());
        assertTrue(paid.isFirstLaunch());
        // AppFlyerSp keeps the whole map as a JSON string, which is parsed back here to read
        // media_source.
        assertEquals("facebook_int", new JSONObject(AppFlyerSp.Companion.getInstance().getConversionData()).getString("media_source"));
        assertTrue(AppFlyerSp.Companion.getInstance().isInitialized());
        assertEquals(successes + 1, tracked("AFSuccess"));
        // The upload happens asynchronously, so the test waits until the backend holds an entry
        // for device-c.
        TestBackend.await(() -> backend.conversions.containsKey("device-c"));
        assertEquals("summer", new JSONObject(backend.conversions.get("device-c")).getString("campaign"));

        // Organic, with keys missing: empty strings, the default channel, stored data replaced.
        Map<String, Object> organic = new HashMap<>();
        organic.put("af_status", "Organic");
        afCallback(got::add).onConversionDataSuccess(organic);
        AppFlyerDataBeans free = got.get(1);
        assertTrue(free.isOrganic());
        assertFalse(free.isFirstLaunch());
        assertEquals("unknown", free.getChannel());
        assertEquals("", free.getMediaSource());
        assertEquals("", free.getCampaign());
        // The stored JSON now holds only af_status, so a second success overwrites the first map
        // rather than merging into it.
        assertEquals("{\"af_status\":\"Organic\"}", AppFlyerSp.Companion.getInstance().getConversionData());

        // A failed attribution still releases the listener with a default organic bean.
        int fails = tracked("AFFail");
        // The listener still receives a bean, it is organic, and exactly one AFFail is tracked.
        afCallback(got::add).onConversionDataFail("timeout");
        assertTrue(got.get(2).isOrganic());
        assertEquals(fails + 1, tracked("AFFail"));
        backend.stop();
    }

    /**
     * Reads AppsFlyerHelper's listener field by reflection, so the conversion goes through
     * AppsFlyerManager's own listener rather than a test list.
     */
    @Test
    public void lateListenerGetsTheReplay() throws Exception {
        // The listener the app's start handed to AppsFlyerHelper (AppsFlyerManager's own).
        Field f = AppsFlyerHelper.class.getDeclaredField("listener");
        f.setAccessible(true);
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "tiktok");
        // f.get(null) works because the listener field is static.
        afCallback((BeansListener) f.get(null)).onConversionDataSuccess(data);

        List<AppFlyerDataBeans> late = new ArrayList<>();
        // A listener registered after the conversion still gets one bean at once, carrying the
        // tiktok media source from the earlier success.
        AppsFlyerManager.INSTANCE.registerListener(late::add);
        assertEquals(1, late.size());
        assertEquals("tiktok", late.get(0).getMediaSource());
    }
}

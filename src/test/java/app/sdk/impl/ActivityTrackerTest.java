/*
 * Runs a Robolectric app whose onCreate initialises the SDK for the Sensors report channel. It
 * then drives activity lifecycles and counts the $AppStart events that reach the test backend. A
 * first activity is created, stopped and restarted, then a second activity is opened. This should
 * give exactly one cold start and one resume from background, and the SDK should report the second
 * activity as current.
 */
package app.sdk.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import analytics2.ReportChannel;
import analytics2.TrackerHolder;
import backend.BackendServer;
import com.telredex.positive_sdk.PositiveSdkApplication;
import sdkcore.SdkConfig;
import sdkcore.SdkFacade;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import support.TestBackend;

/**
 * The app's own config picks ThinkingData, whose auto-tracking makes trackAppStart a no-op; the
 * start and resume rules show in Sensors mode, so this process runs an app configured for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ActivityTrackerTest.SensorsApp.class)
public class ActivityTrackerTest {

    /**
     * Robolectric builds this class as the application for the test, so the Sensors config is in
     * place before any activity starts.
     */
    public static class SensorsApp extends PositiveSdkApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            SdkFacade.init(this, new SdkConfig.Builder().setMode(1).setAppId("sensors-app").setAppKey("k")
                    .setSecretKey("sensors-secret").setReportChannel(ReportChannel.SENSOR).build());
        }
    }

    /**
     * Counts $AppStart events received by the backend whose $resume_from_background param equals
     * resume.
     */
    private static int appStarts(BackendServer backend, boolean resume) {
        int n = 0;
        for (JSONObject e : backend.sensorsEvents) {
            if (e.optString("eventName").equals("$AppStart")
                    && e.optJSONObject("params").optBoolean("$resume_from_background") == resume) n++;
        }
        return n;
    }

    @Test
    public void startStopGivesOneColdStartAndOneResume() throws Exception {
        assertEquals(ReportChannel.SENSOR, TrackerHolder.getMode());
        BackendServer backend = TestBackend.start();
        // setup() runs create, start and resume. Pause then stop sends the app to the background,
        // and start then resume brings it back.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        first.start().resume();
        // Opening a second activity while the app is in the foreground is expected to add no
        // $AppStart.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        TestBackend.await(() -> appStarts(backend, false) == 1 && appStarts(backend, true) == 1);
        // The short sleep gives any extra $AppStart time to arrive, so a total of 2 shows nothing
        // was sent twice.
        Thread.sleep(300);
        assertEquals(2, appStarts(backend, false) + appStarts(backend, true));
        assertEquals(second, SdkFacade.getCurrentActivity());
        backend.stop();
    }
}

/*
 * Checks that AppsFlyerManager.init, with no active network, tracks no AFStart and registers a
 * NetworkReceiver for connectivity broadcasts. It then checks that a CONNECTED broadcast starts
 * AppsFlyer exactly once and removes that receiver.
 */
package app.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    /**
     * Counts AFStart events in the last ThinkingData instance; the test compares against a
     * baseline because events from earlier init calls may remain.
     */
    private static int afStarts() throws Exception {
        int n = 0;
        for (JSONObject e : ThinkingAnalyticsSDK.getLastInstance().getTrackedEvents()) {
            if (e.getString("event").equals("AFStart")) n++;
        }
        return n;
    }

    /**
     * True while a NetworkReceiver is registered for CONNECTIVITY_ACTION in Robolectric's shadow
     * application.
     */
    private static boolean waiting(Application app) {
        return shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .stream().anyMatch(r -> r instanceof NetworkReceiver);
    }

    @Test
    public void offlineStartWaitsAndResumesWhenTheNetworkReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network is how the shadow ConnectivityManager reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        int starts = afStarts();
        AppsFlyerManager.INSTANCE.init(app, "dev-key", "prd");
        assertEquals(starts, afStarts());
        assertTrue(waiting(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so idling it for a second lets the receiver and
        // the start it triggers complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(starts + 1, afStarts());
        // Once it has started AppsFlyer the receiver is unregistered, so later connectivity
        // changes cannot trigger a second AFStart through it.
        assertFalse(waiting(app));
    }
}

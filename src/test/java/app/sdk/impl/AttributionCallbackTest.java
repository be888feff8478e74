/*
 * Checks that AppsFlyerReporter fetches callback events from the backend, reports each one to
 * Firebase Analytics, and acks it by id. It also checks that the reporter remembers reported ids
 * from one fetch to the next.
 */
package app.sdk.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AttributionCallbackTest {

    /**
     * Counts the log lines under a tag that contain the text, taken from Robolectric's captured
     * Log output.
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void queriedEventIsReportedOnceAndAcked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = TestBackend.start();
        backend.callbackFlag = 1;
        backend.addEvent("ev-1", "cb_purchase", "4.99");
        AppsFlyerReporter reporter = AppsFlyerReporter.getInstance(app);
        reporter.start();
        TestBackend.await(() -> backend.ackedEventIds.contains("ev-1"));
        assertEquals(1, logged("FirebaseAnalyticsApi", "evenName = cb_purchase"));

        // The backend serves the same id again: it is neither reported nor acked again.
        backend.addEvent("ev-1", "cb_purchase", "4.99");
        // fetchEvents polls the backend again without restarting the reporter.
        reporter.fetchEvents();
        TestBackend.await(() -> logged("Tai_Chi", "Duplicate eventId") == 1);
        assertEquals(1, logged("FirebaseAnalyticsApi", "evenName = cb_purchase"));
        // Only ev-1 from the first fetch is in the acked set.
        assertEquals(1, backend.ackedEventIds.size());
        backend.stop();
    }
}

/*
 * Checks app.common helpers under Robolectric. getStatusBarHeight has a 36dp fallback. The
 * first-day and first-load flags are kept in the free_statistics_sdk preferences. openUrl handles
 * empty links, links opened from the application context, and links that no app opens.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import app.common.ApiFacade;
import app.common.AppInfoUtils;
import app.common.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the helpers write, so each test clears it first to start as a
     * fresh install.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("free_statistics_sdk", Context.MODE_PRIVATE);

    @Test
    public void statusBarHeightFallsBackTo36dp() {
        Resources res = app.getResources();
        // The platform's own status_bar_height dimension, which Robolectric supplies, is the
        // expected value.
        int platform = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(platform > 0);
        assertEquals(platform, UiUtils.INSTANCE.getStatusBarHeight(res));
        int fallback = ApiFacade.INSTANCE.dpToPx(36f);
        // Null resources give the fallback, computed through dpToPx(36f) so the comparison holds
        // at any density.
        assertEquals(fallback, UiUtils.INSTANCE.getStatusBarHeight(null));
        // Resources whose dimension resolves to 0 must also give the fallback rather than 0.
        Resources zero = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getDimensionPixelSize(int id) {
                return 0;
            }
        };
        assertEquals(fallback, UiUtils.INSTANCE.getStatusBarHeight(zero));
    }

    @Test
    public void firstDayIsStoredOnce() {
        prefs.edit().clear().commit();
        // The expected text comes from the same formatDate, so the test does not depend on the
        // date format.
        String today = AppInfoUtils.INSTANCE.formatDate(System.currentTimeMillis());
        assertEquals(today, AppInfoUtils.INSTANCE.getFirstDay(app));
        assertEquals(today, prefs.getString("FirstDay", null));
        // Overwriting the stored day shows that getFirstDay returns the stored value rather than
        // today's date.
        prefs.edit().putString("FirstDay", "2020-01-01").commit();
        assertEquals("2020-01-01", AppInfoUtils.INSTANCE.getFirstDay(app));
        assertFalse(ApiFacade.INSTANCE.isSameDayAsToday(app));
    }

    @Test
    public void firstLoadIsTrueOnce() {
        prefs.edit().clear().commit();
        assertTrue(AppInfoUtils.INSTANCE.isFirstLoad(app));
        // The first call records the load, so a second call on the same preferences answers false.
        assertFalse(AppInfoUtils.INSTANCE.isFirstLoad(app));
    }

    @Test
    public void openUrlIgnoresEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UiUtils.INSTANCE.openUrl(activity, "");
        UiUtils.INSTANCE.openUrl(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        UiUtils.INSTANCE.openUrl(activity, "https://example.org/a");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/a"), intent.getData());

        // From the application context the link opens in a new task; a link no app opens is dropped.
        UiUtils.INSTANCE.openUrl(app, "https://example.org/b");
        Intent fromApp = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. openUrl must not let that escape for the nolink link to be
        // dropped quietly.
        shadowOf(app).checkActivities(true);
        UiUtils.INSTANCE.openUrl(activity, "nolink://book/1");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

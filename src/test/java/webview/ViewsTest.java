/*
 * Inflates the SDK's web-activity layout and drives its custom views with synthetic MotionEvents.
 * It checks the action bar's double tap, the web view's tap-versus-drag decision and its scroll
 * callback, and the loading view's animation and measured size. The base.views copies of
 * ObservableWebView and CommonPageLoading must behave the same.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.telredex.positive_sdk.R;
import com.telredex.positive_sdk.base.activity.webview.view.CommonActionBar;
import com.telredex.positive_sdk.base.activity.webview.view.CommonPageLoading;
import com.telredex.positive_sdk.base.activity.webview.view.ObservableWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly inflated tree.
     */
    private final View screen = LayoutInflater.from(context)
            .inflate(R.layout.positive_sdk_web_activity_common_webview_fix, null);

    private static void touch(View view, int action, long time, float x) {
        // Every event has down time 0, y = 10 and meta state 0. Only the event time, action and x
        // vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 10, 0));
    }

    @Test
    public void doubleTapIsReportedAndDragIsNot() {
        CommonActionBar bar = screen.findViewById(R.id.actionbar);
        int[] doubles = {0};
        bar.setDoubleClickListner(() -> doubles[0]++);
        touch(bar, MotionEvent.ACTION_DOWN, 0, 10);
        touch(bar, MotionEvent.ACTION_UP, 50, 10);
        touch(bar, MotionEvent.ACTION_DOWN, 100, 10);
        touch(bar, MotionEvent.ACTION_UP, 150, 10);
        // Two taps of 50 ms each, 50 ms apart, count as one double tap.
        assertEquals(1, doubles[0]);

        touch(bar, MotionEvent.ACTION_DOWN, 1000, 10);
        // The pair at 1000 ms drags 190 px. So the down at 1100 ms must not complete a double tap,
        // although it comes as soon after as the earlier second tap did.
        touch(bar, MotionEvent.ACTION_MOVE, 1020, 200);
        touch(bar, MotionEvent.ACTION_UP, 1050, 200);
        touch(bar, MotionEvent.ACTION_DOWN, 1100, 10);
        assertEquals(1, doubles[0]);
    }

    /** Down, the given number of moves, up; returns whether the click listener ran. */
    private static boolean gesture(WebView web, int moves, List<View> clicks) {
        int before = clicks.size();
        touch(web, MotionEvent.ACTION_DOWN, 0, 10);
        // Move i is at i ms and x = 10 + 20i. Five moves end at x = 110 and six at x = 130, and
        // the up then lands at x = 200 in every case.
        for (int i = 1; i <= moves; i++) touch(web, MotionEvent.ACTION_MOVE, i, 10 + 20 * i);
        touch(web, MotionEvent.ACTION_UP, 10, 200);
        return clicks.size() > before;
    }

    @Test
    public void webViewTapClicksAndSixMovesDoNot() {
        List<View> clicks = new ArrayList<>();
        ObservableWebView web = screen.findViewById(R.id.swipe_target);
        web.setCustomOncliclListener(clicks::add);
        com.telredex.positive_sdk.base.views.ObservableWebView plain =
                new com.telredex.positive_sdk.base.views.ObservableWebView(context, null);
        plain.setCustomOncliclListener(clicks::add);
        for (WebView w : new WebView[] {web, plain}) {
            assertTrue(gesture(w, 0, clicks));
            assertTrue(gesture(w, 5, clicks));
            // The up point never changes, so only the moves decide. Five, reaching x = 110, still
            // click; six, reaching x = 130, do not.
            assertFalse(gesture(w, 6, clicks));
        }
        // Each view passes itself to the listener, and only the two tapping gestures per view
        // clicked.
        assertEquals(List.of(web, web, plain, plain), clicks);
    }

    @Test
    public void scrollReachesTheCallback() {
        List<Integer> seen = new ArrayList<>();
        ObservableWebView web = screen.findViewById(R.id.swipe_target);
        web.setOnScrollChangedCallback((l, t, oldl, oldt) -> seen.add(t));
        web.scrollTo(0, 120);
        com.telredex.positive_sdk.base.views.ObservableWebView plain =
                new com.telredex.positive_sdk.base.views.ObservableWebView(context, null);
        plain.setOnScrollChangedCallback((l, t, oldl, oldt) -> seen.add(t));
        plain.scrollTo(0, 80);
        assertEquals(List.of(120, 80), seen);
    }

    @Test
    public void pageLoadingAnimatesOnlyWhileVisibleAtItsSize() {
        CommonPageLoading loading = screen.findViewById(R.id.page_loading);
        View image = screen.findViewById(R.id.sceneadsdk_loading_view);
        AnimationDrawable frames = (AnimationDrawable) image.getBackground();
        loading.setVisibility(View.VISIBLE);
        assertTrue(frames.isRunning());
        // Hiding the container stops the frames and makes the inner image GONE. Showing it again
        // restarts both.
        loading.setVisibility(View.INVISIBLE);
        assertFalse(frames.isRunning());
        assertEquals(View.GONE, image.getVisibility());
        loading.setVisibility(View.VISIBLE);
        assertTrue(frames.isRunning());
        assertEquals(View.VISIBLE, image.getVisibility());
        int side = context.getResources().getDimensionPixelSize(R.dimen.page_loading_size);
        assertTrue(side > 0);
        View plain = new com.telredex.positive_sdk.base.views.CommonPageLoading(context, null);
        for (View view : new View[] {loading, plain}) {
            // UNSPECIFIED is a spec with no limit and size 0, which leaves the size to the views.
            // Both must choose page_loading_size for each side.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(side, view.getMeasuredWidth());
            assertEquals(side, view.getMeasuredHeight());
        }
    }
}

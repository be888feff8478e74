/*
 * Launches WebViewActivity under Robolectric and checks its opening state: titles, status
 * placeholder height and home URL. It also checks that a long press on the title copies ANDROID_ID
 * with a toast, and that back and close both finish the activity.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import app.common.UiUtils;
import com.telredex.positive_sdk.R;
import com.telredex.positive_sdk.base.activity.webview.WebViewActivity;
import com.telredex.positive_sdk.base.activity.webview.view.CommonActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open() {
        // setup drives create, start, resume and visible, so the views exist and the first URL is
        // loaded before any check.
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    @Test
    public void opensWithTitleStatusPlaceholderAndHomeUrl() {
        WebViewActivity activity = open();
        CommonActionBar bar = activity.findViewById(R.id.actionbar);
        assertEquals("测试", bar.getTitle().getText().toString());
        assertEquals("测试", ((TextView) activity.findViewById(R.id.outter_webview_title)).getText().toString());
        assertEquals(UiUtils.INSTANCE.getStatusBarHeight(activity.getResources()),
                activity.findViewById(R.id.common_webview_fade_status).getLayoutParams().height);
        assertEquals("https://www.baidu.com/", shadowOf(activity.<android.webkit.WebView>findViewById(R.id.swipe_target)).getLastLoadedUrl());
    }

    @Test
    public void titleLongPressCopiesDeviceIdWithToast() {
        WebViewActivity activity = open();
        // The id is set after launch, so the activity must read ANDROID_ID when the long press
        // happens, not at start-up.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        CommonActionBar bar = activity.findViewById(R.id.actionbar);
        assertTrue(bar.getTitle().performLongClick());
        // The copy or the toast may be posted to the main looper, so the looper is idled before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("dev-42", clipboard.getText().toString());
        assertEquals("已将设备号放到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndCloseFinish() {
        WebViewActivity back = open();
        back.findViewById(R.id.back_button).performClick();
        assertTrue(back.isFinishing());
        // A second, fresh activity is used because the first is already finishing and could not
        // show whether close works.
        WebViewActivity close = open();
        close.findViewById(R.id.outter_webview_close_bt).performClick();
        assertTrue(close.isFinishing());
    }
}

/*
 * launchAppDetail opens the details page for appPkg in the store app named by marketPkg and
 * replies "1"; an empty appPkg starts nothing, yet the reply is still "1".
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.internal.FacebookInitProvider;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alone in its class: the SDK keeps the first test's application, and that one starts the intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppDetailTest {

    @Test
    public void opensTheMarketPageUnlessThePackageIsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        BinaryMessenger messenger = new BinaryMessenger();
        new AnalyticsBridgePlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        // The arguments are a map of strings holding the app package and the store package.
        Map<String, String> details = new HashMap<>();
        details.put("appPkg", "com.example.novel");
        details.put("marketPkg", "com.android.vending");

        assertEquals("1", AnalyticsBridgePluginTest.call(messenger, "launchAppDetail", details));
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // what the second call started.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.novel", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        details.put("appPkg", "");
        assertEquals("1", AnalyticsBridgePluginTest.call(messenger, "launchAppDetail", details));
        // The reply is the same whether or not a page opened, so the caller cannot tell the two
        // cases apart from it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

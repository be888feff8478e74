/*
 * Drives AnalyticsBridgePlugin through the "module_plugin" method channel the way Dart does, with
 * one plugin attached to a new messenger before each test. Every test goes through call, which
 * sends a method name and arguments and returns the reply captured during the send. Each test then
 * checks that reply, or what reached Android, AppsFlyer, Facebook or ThinkingData, as seen through
 * Robolectric shadows and ShadowLog. attach sets up the Facebook provider and takes the time
 * before onAttachedToEngine, because the start-time test bounds the plugin's reply by that time.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.appsflyer.AppsFlyerHelper;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.FacebookInitProvider;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import org.json.JSONObject;
import sdkcore.SdkFacade;
import support.TestBackend;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Every non-billing action of AnalyticsBridgePlugin, called as Dart would through the Flutter-host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgePluginTest {
    /**
     * The plugin gives this reply to setters, event reports, "action" and names it does not know;
     * several tests compare whole replies against it, so any change to that default reply must be
     * made here too.
     */
    private static final String SHARED =
            "{\"action\":\"action_get_version\",\"code\":\"\",\"data\":{\"message\":\"haha\",\"value\":\"\"}}";

    /**
     * JUnit builds a new test object for each test, so each test gets its own messenger and plugin
     * and no handler carries over.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final AnalyticsBridgePlugin plugin = new AnalyticsBridgePlugin();
    private Application app;
    private FlutterPlugin.FlutterPluginBinding binding;
    /**
     * Lower bound for getAppStartTimestamp: it is taken just before attaching, so a start time
     * recorded at attach or later cannot be below it.
     */
    private long attachedAfter;

    @Before
    public void attach() {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at process start; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        attachedAfter = System.currentTimeMillis();
        binding = new FlutterPlugin.FlutterPluginBinding(app, messenger);
        plugin.onAttachedToEngine(binding);
    }

    private Object call(String method, Object arguments) {
        return call(messenger, method, arguments);
    }

    /** Calls a method on the plugin's channel as Dart would; returns the reply. */
    static Object call(BinaryMessenger messenger, String method, Object arguments) {
        // A one-slot array, because the anonymous Result cannot assign a local; if no callback
        // runs before sendMethodCall returns, "no reply" comes back, and no assertion here expects
        // that.
        Object[] reply = {"no reply"};
        messenger.sendMethodCall("module_plugin", method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void error(String code, String message, Object details) {
                // An error reply is flattened to "error " plus its code, so it can be compared as
                // a plain string with the code kept.
                reply[0] = "error " + code;
            }

            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    /**
     * Builds the map with "name" and "values" that reportEvent, reportAFEvent and reportFBEvent
     * take as their argument.
     */
    private static Map<String, Object> event(String name, Map<String, Object> values) {
        Map<String, Object> event = new HashMap<>();
        event.put("name", name);
        event.put("values", values);
        return event;
    }

    /**
     * True when some log entry's tag starts with tag and its message contains every part, in any
     * order and not necessarily together; with no parts, any entry under the tag matches.
     */
    private static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith(tag) && Arrays.stream(parts).allMatch(l.msg::contains));
    }

    @Test
    public void repliesTheAppsStartAndInstallTimes() throws Exception {
        // The timestamp comes back as a decimal string of epoch milliseconds and must fall between
        // attachedAfter and now.
        long started = Long.parseLong((String) call("getAppStartTimestamp", null));
        assertTrue(started >= attachedAfter && started <= System.currentTimeMillis());

        // The install time is set after attaching and still comes back, so the plugin reads
        // firstInstallTime when asked rather than at attach.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1_700_000_000_000L;
        assertEquals("1700000000000", call("getAppInstallTime", null));
    }

    @Test
    public void playStoreCountsOnlyWhenInstalledAndEnabled() {
        assertEquals("0", call("isPlayStoreInstalled", null));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        assertEquals("1", call("isPlayStoreInstalled", null));
        // Reinstalling the same PackageInfo with its application disabled turns the answer back to
        // "0": the package must be both present and enabled.
        store.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(store);
        assertEquals("0", call("isPlayStoreInstalled", null));
    }

    @Test
    public void deeplinkJumpRepliesTheAppsFlyerLinksClickEvent() throws Exception {
        assertEquals("", call("getDeeplinkJump", null));
        // AppsFlyer resolves the opened link and hands it to the app's subscribeForDeepLink.
        AppsFlyerLib.getInstance().performOnDeepLinking(
                new Intent(Intent.ACTION_VIEW, Uri.parse("milesland://open?deep_link_value=book42")), app);
        // The link reaches the plugin asynchronously, so the test polls until the reply stops
        // being empty; the reply is JSON whose deep_link_value comes from the link's query.
        TestBackend.await(() -> !"".equals(call("getDeeplinkJump", null)));
        assertEquals("book42", new JSONObject((String) call("getDeeplinkJump", null)).getString("deep_link_value"));
    }

    @Test
    public void afChannelDataIsWhatTheSdkHandsTheAppsResultCallback() throws Exception {
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("media_source", "facebook_ads");
        conversion.put("af_channel", "fb");
        // As ServiceManager does with AppsFlyer's conversion data.
        SdkFacade.getResultCallback().onDataReceived(AppsFlyerHelper.INSTANCE.convertConversionData(app, conversion));
        // The reply is JSON built from the conversion map: af_status "Non-organic" gives isOrganic
        // false, af_channel "fb" gives channel and media_source "facebook_ads" gives mediaSource.
        JSONObject data = new JSONObject((String) call("getAFChannelData", null));
        assertEquals(false, data.get("isOrganic"));
        assertEquals("fb", data.get("channel"));
        assertEquals("facebook_ads", data.get("mediaSource"));
    }

    @Test
    public void facebookDeepLinkUrlIsEmptyWithoutADeferredLink() throws Exception {
        // Offline, Facebook's deferred-link request finds none.
        assertEquals("", call("getFacebookDeepLinkUrl", null));
    }

    @Test
    public void superPropertiesAndEventsReachThinkingData() throws Exception {
        Map<String, Object> properties = new HashMap<>();
        properties.put("vip", "gold");
        assertEquals(SHARED, call("setDynamicSuperProperties", properties));
        Map<String, Object> values = new HashMap<>();
        values.put("chapter", 3);
        assertEquals(SHARED, call("reportEvent", event("read_chapter", values)));

        // The last ThinkingData instance created; super properties set before the event are merged
        // into its properties, so the tracked read_chapter carries chapter 3 and vip "gold"
        // together.
        ThinkingAnalyticsSDK td = ThinkingAnalyticsSDK.getLastInstance();
        assertEquals("gold", td.getSuperProperties().getString("vip"));
        List<JSONObject> tracked = td.getTrackedEvents();
        JSONObject last = tracked.get(tracked.size() - 1);
        assertEquals("read_chapter", last.getString("event"));
        assertEquals(3, last.getJSONObject("properties").getInt("chapter"));
        assertEquals("gold", last.getJSONObject("properties").getString("vip"));
    }

    @Test
    public void afAndFacebookEventsReachTheirSdks() throws Exception {
        // Debug logging makes both SDKs write the events they build to the log, which is where
        // these checks look.
        AppsFlyerLib.getInstance().setDebugLog(true);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Map<String, Object> values = new HashMap<>();
        values.put("book", "b7");
        // A null value checks how each SDK is handed nulls; only Facebook's log is checked for it.
        values.put("coupon", null);

        assertEquals(SHARED, call("reportAFEvent", event("af_unlock", values)));
        // AppsFlyer may log after the call has returned, so the test polls the log.
        TestBackend.await(() -> logged("AppsFlyer", "sendTrackingWithEvent: af_unlock"));
        assertEquals(SHARED, call("reportFBEvent", event("fb_unlock", values)));
        // Facebook's debug log shows the event it created: null is sent as "".
        TestBackend.await(() -> logged("FacebookSDK.AppEvents", "\"_eventName\":\"fb_unlock\"", "\"book\":\"b7\"", "\"coupon\":\"\""));
    }

    @Test
    public void setAppIconSwitchesTheEnabledLauncherAlias() {
        PackageManager pm = app.getPackageManager();
        // Two launcher aliases under the app's package; setAppIcon is given the full class name of
        // the alias to switch to.
        ComponentName festival = new ComponentName(app, app.getPackageName() + ".FestivalIcon");
        ComponentName standard = new ComponentName(app, app.getPackageName() + ".DefaultIcon");

        call("setAppIcon", festival.getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(festival));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(standard));
        // The launch intent now resolves to the enabled alias, so that alias is the app's entry
        // point.
        assertEquals(festival, pm.getLaunchIntentForPackage(app.getPackageName()).getComponent());
        // The switched-to alias is now the current one, so switching back turns it off.
        call("setAppIcon", standard.getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(festival));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(standard));
    }

    @Test
    public void actionUnknownAndSettingCallsGetTheSharedReply() {
        // A null argument and an unknown name get the same reply as a setting, not an error or
        // notImplemented.
        assertEquals(SHARED, call("action", null));
        assertEquals(SHARED, call("noSuchAction", "x"));
        assertEquals(SHARED, call("setFBPurchaseBiStatus", false));
    }

    @Test
    public void detachClearsTheHandler() {
        plugin.onDetachedFromEngine(binding);
        // With the handler cleared on detach, the channel answers notImplemented instead of
        // SHARED.
        assertEquals("notImplemented", call("action", null));
    }
}

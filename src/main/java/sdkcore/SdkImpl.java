/*
 * Process-wide SDK implementation. create builds one instance that holds the Application and the
 * first SdkConfig, and registers an ActivityTracker so getCurrentActivity can report the current
 * activity. start then runs the app settings, the advertising id client, the test-device check,
 * Firebase and the trackers in a fixed order. Reporting calls go to the event tracker whenever the
 * config is enabled, and also to Firebase analytics when isTrackingEnabled holds. Billing calls
 * forward to the shared billing service.
 */
package sdkcore;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import analytics.AnalyticsReporter;
import analytics2.EventReportParams;
import analytics2.EventTracker;
import analytics2.ReportChannel;
import analytics2.TrackerHolder;
import app.billing.AbstractIapManager;
import app.common.ApiFacade;
import app.sdk.impl.ActivityTracker;
import app.sdk.impl.AppsFlyerReporter;
import app.sdk.impl.ServiceManager;
import callback.ResultCallback;
import firebase.FirebaseConfig;
import firebase.FirebaseHelper;
import firebase.FirebaseSupport;
import iap.billing.OverseasStoreService;
import iap.billing.ProductType;
import push.PushFeature;
import purchase.BillingService;
import purchase.IapListener;
import purchase.PurchaseListener;
import config.AppConfig;
import evritix.AdvertisingIdClient;
import settings.AppSettings;

import java.util.List;

import org.json.JSONObject;

public class SdkImpl implements SdkApi {

    /**
     * Set once under the class lock; later create calls return it unchanged.
     */
    public static SdkImpl INSTANCE;
    private Application app;
    private SdkConfig config;
    private ActivityTracker lifecycleCallbacks;

    /**
     * Registering the tracker here, before start, lets it follow activity lifecycle callbacks from
     * creation onward.
     */
    private SdkImpl(Application app) {
        this.app = app;
        this.lifecycleCallbacks = new ActivityTracker();
        this.app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        ApiFacade.instance.disableHiddenApiWarning();
    }

    /**
     * Double-checked creation: the config is stored only when the instance is first built, so a
     * config passed to any later call is dropped.
     */
    public static SdkApi create(Application app, SdkConfig config) {
        if (INSTANCE == null) {
            synchronized (SdkImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SdkImpl(app);
                    INSTANCE.config = config;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Fetched from the billing manager's shared instance on every call rather than kept in a
     * field.
     */
    private BillingService getBillingService() {
        return AbstractIapManager.Companion.getInstance();
    }

    /**
     * Copies config values plus the fixed SDK id and version into AppSettings and hands them to
     * AppConfig with the Application; start runs this first.
     */
    private void initSettings() {
        AppSettings settings = new AppSettings.Builder()
                .setSdkVersionCode(getConfig().getSdkVersionCode())
                .setAppId(getConfig().getAppId())
                .setAppName(getConfig().getAppName())
                .setSdkVersion(getSdkVersion())
                .setSdkId(getSdkId())
                .setRegion(getConfig().getRegion())
                .setDebugMode(getConfig().isDebugMode())
                .setReady(getConfig().isReady())
                .build();

        AppConfig.INSTANCE.configure(app, settings);
    }

    /**
     * FirebaseHelper is initialized before isPushEnabled reads its settings.
     */
    private void initFirebase() {
        FirebaseConfig firebaseConfig = new FirebaseConfig.Builder()
                .setAutoInit(getConfig().isFirebaseAutoInit())
                .setAnalyticsEnabled(getConfig().isFirebaseAnalytics())
                .setLoggingEnabled(getConfig().isFirebaseLogging())
                .setMessagingEnabled(getConfig().isFirebaseMessaging())
                .build();

        FirebaseHelper.INSTANCE.init(app, firebaseConfig);
        // Push is initialized only when the config is enabled and Firebase messaging is on.
        if (isPushEnabled()) {
            getPushFeature().initialize();
        }
    }

    /**
     * Requires the SDK to be enabled in config and analytics to be enabled in FirebaseHelper.
     */
    public boolean isTrackingEnabled() {
        return (config.isEnabled() && getFirebaseSupport().isAnalyticsEnabled());
    }

    public boolean isPushEnabled() {
        return (config.isEnabled() && getFirebaseSupport().isMessagingEnabled());
    }

    @Override
    public void logEvent(String eventName, JSONObject params) {

        if (!config.isEnabled()) {
            return;
        }

        // A null params value becomes a new empty JSONObject for each receiver. The tracker is
        // non-null here because getEventTracker returns null only when the config is disabled,
        // which the guard above excludes.
        getEventTracker().track(eventName, params == null ? new JSONObject() : params);
        if (isTrackingEnabled()) {
            getAnalyticsReporter().reportEvent(eventName, params == null ? new JSONObject() : params);
        }
    }

    @Override
    public void sendProfile(JSONObject jsonObject) {
        if (!config.isEnabled()) {
            return;
        }
        // Unlike logEvent, the object is passed on as given, including null.
        getEventTracker().setSuperProperties(jsonObject);
        if (isTrackingEnabled()) {
            getAnalyticsReporter().setDefaultParameters(jsonObject);
        }
    }

    @Override
    public String startPurchase(Activity activity, String productId, ProductType productType) {
        return getBillingService().startPurchase(activity, productId, productType);
    }

    @Override
    public void requestUserInfo(String userId, PurchaseListener purchaseListener) {
        getBillingService().requestUserInfo(userId, purchaseListener);

    }


    @Override
    public void queryPurchases(ProductType productType) {
        getBillingService().queryPurchases(productType);
    }

    @Override
    public void queryProductDetails(List<String> productIds, ProductType productType) {
        getBillingService().queryProductDetails(productIds, productType);
    }

    @Override
    public FirebaseSupport getFirebaseSupport() {
        return FirebaseHelper.INSTANCE;
    }

    @Override
    public boolean isReady() {
        return config.isReady();
    }

    @Override
    public ResultCallback getResultCallback() {
        return config.getResultCallback();
    }


    @Override
    public Activity getCurrentActivity() {
        return this.lifecycleCallbacks.getCurrentActivity();
    }

    @Override
    public void start() {
        // Settings come first. Firebase is set up before initRuntime and the init event because
        // both read isTrackingEnabled, which queries the FirebaseHelper that initFirebase
        // initializes.
        initSettings();
        AdvertisingIdClient.start(app);
        OverseasStoreService.Companion.getInstance().checkTestDevice();
        initFirebase();
        initRuntime();
        // Goes through logEvent, so it is dropped when the config is disabled and reaches Firebase
        // analytics only when tracking is enabled.
        logEvent("SeaHorseSdk_Init", null);
        ServiceManager.getInstance(this.app).start();
    }

    @Override
    public Application getApplication() {
        return this.app;
    }

    @Override
    public int getSdkVersionCode() {
        return config.getSdkVersionCode();
    }

    @Override
    public void initBilling(Activity activity, IapListener iapListener) {
        getBillingService().setIapListener(iapListener);
        getBillingService().attachActivity(activity);
    }

    @Override
    public String getAppKey() {
        return config.getAppKey();
    }

    /**
     * Builds new report parameters on each call and asks TrackerHolder.create for a tracker;
     * returns null when the config is disabled.
     */
    @Override
    public EventTracker getEventTracker() {
        if (!config.isEnabled()) {
            return null;
        }

        EventReportParams.Builder builder = new EventReportParams.Builder();
        builder.setExtraProperties(config.getExtraProperties());
        builder.setCrashTrackingEnabled(config.isCrashTrackingEnabled());
        ReportChannel configChannel = config.getReportChannel();
        // Any configured channel other than THINK_DATA also ends on SENSOR. For example,
        // THINK_DATA with channel "abc" keeps THINK_DATA and sets that channel, while THINK_DATA
        // with an empty or null channel falls back to SENSOR.
        ReportChannel channelToUse = ReportChannel.THINK_DATA;
        // THINK_DATA is only used when a channel is configured, otherwise SENSOR
        if (configChannel == channelToUse && !TextUtils.isEmpty(config.getChannel())) {
            builder.setChannel(config.getChannel());
        } else {
            channelToUse = ReportChannel.SENSOR;
        }
        return TrackerHolder.create(app, channelToUse, builder.build());
    }

    public AnalyticsReporter getAnalyticsReporter() {
        return getFirebaseSupport().getAnalyticsFeature();
    }

    public PushFeature getPushFeature() {
        return getFirebaseSupport().getPushFeature();
    }

    /**
     * Fixed values passed into AppSettings by initSettings.
     */
    public int getSdkId() {
        return 2036;
    }

    public String getSdkVersion() {
        return "2.0.2.7";
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void initRuntime() {
        // The returned tracker is discarded; the call runs TrackerHolder.create during startup.
        getEventTracker();
        // Firebase analytics and AppsFlyerReporter are started only when both the config and
        // Firebase analytics are enabled.
        if (isTrackingEnabled()) {
            getAnalyticsReporter().initialize();
            AppsFlyerReporter.getInstance(app.getApplicationContext()).start();
        }
    }
}

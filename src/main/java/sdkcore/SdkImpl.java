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

/**
 * Process-wide singleton built by create.
 */
public class SdkImpl implements SdkApi {

    public static SdkImpl INSTANCE;
    private Application app;
    private SdkConfig config;
    private ActivityTracker lifecycleCallbacks;

    /**
     * Registers the activity tracker at construction so getCurrentActivity can follow activities
     * from this point on. config is still null while this runs.
     */
    private SdkImpl(Application app) {
        this.app = app;
        this.lifecycleCallbacks = new ActivityTracker();
        this.app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        ApiFacade.instance.startSdk();
    }

    /**
     * The first call wins; the app and config of later calls are ignored. config is set inside the
     * lock right after construction.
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

    private BillingService getAdService() {
        return AbstractIapManager.Companion.getInstance();
    }

    private void initAnalytics() {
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
     * FirebaseHelper is initialized before isAdsEnabled reads its settings.
     */
    private void initAds() {
        FirebaseConfig firebaseConfig = new FirebaseConfig.Builder()
                .setAutoInit(getConfig().isFirebaseAutoInit())
                .setAnalyticsEnabled(getConfig().isFirebaseAnalytics())
                .setLoggingEnabled(getConfig().isFirebaseLogging())
                .setMessagingEnabled(getConfig().isFirebaseMessaging())
                .build();

        FirebaseHelper.INSTANCE.init(app, firebaseConfig);
        if (isAdsEnabled()) {
            getPromoManager().initialize();
        }
    }

    /**
     * Requires the SDK to be enabled in config and messaging to be enabled in FirebaseHelper.
     */
    public boolean isTrackingEnabled() {
        return (config.isEnabled() && getSettings().isMessagingEnabled());
    }

    /**
     * Requires the SDK to be enabled in config and FirebaseHelper to report it is enabled.
     */
    public boolean isAdsEnabled() {
        return (config.isEnabled() && getSettings().isEnabled());
    }

    @Override
    public void logEvent(String eventName, JSONObject params) {

        // Must return early because getEventTracker returns null when the SDK is disabled.
        if (!config.isEnabled()) {
            return;
        }

        // A null params is replaced by an empty JSONObject for both destinations.
        getEventTracker().track(eventName, params == null ? new JSONObject() : params);
        if (isTrackingEnabled()) {
            getAdManager().reportEvent(eventName, params == null ? new JSONObject() : params);
        }
    }

    @Override
    public void sendProfile(JSONObject jsonObject) {
        // Guarded like logEvent; jsonObject is passed through unchanged, null included.
        if (!config.isEnabled()) {
            return;
        }
        getEventTracker().setSuperProperties(jsonObject);
        if (isTrackingEnabled()) {
            getAdManager().setDefaultParameters(jsonObject);
        }
    }

    @Override
    public String requestAd(Activity activity, String productId, ProductType producttype) {
        return getAdService().startPurchase(activity, productId, producttype);
    }

    @Override
    public void addListener(String productId, PurchaseListener adListener) {
        getAdService().requestUserInfo(productId, adListener);

    }


    @Override
    public void setAdListener(ProductType nativeAdListener) {
        getAdService().queryPurchases(nativeAdListener);
    }

    @Override
    public void preloadAds(List<String> productId, ProductType producttype) {
        getAdService().queryProductDetails(productId, producttype);
    }

    @Override
    public FirebaseSupport getSettings() {
        return FirebaseHelper.INSTANCE;
    }

    @Override
    public boolean isReady() {
        return config.isReady();
    }

    @Override
    public ResultCallback getTracker() {
        return config.getResultCallback();
    }


    @Override
    public Activity getCurrentActivity() {
        return this.lifecycleCallbacks.getCurrentActivity();
    }

    /**
     * Keep this order: settings are configured first and Firebase is initialized before
     * initRuntime and logEvent query its flags. The service manager starts last.
     */
    @Override
    public void start() {
        initAnalytics();
        AdvertisingIdClient.start(app);
        OverseasStoreService.Companion.getInstance().checkTestDevice();
        initAds();
        initRuntime();
        // Logged only after setup, so the reportEvent branch sees Firebase settings that are
        // already initialized.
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

    /**
     * The listener is set before the activity is bound.
     */
    @Override
    public void loadSplashAd(Activity activity, IapListener iapListener) {
        getAdService().setIapListener(iapListener);
        getAdService().attachActivity(activity);
    }

    @Override
    public String getAppKey() {
        return config.getAppKey();
    }

    /**
     * Builds new report parameters on every call from the current config.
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
        ReportChannel channelToUse = ReportChannel.THINK_DATA;
        Application targetApp;
        // THINK_DATA is only used when a channel is configured, otherwise SENSOR
        if (configChannel == channelToUse && !TextUtils.isEmpty(config.getChannel())) {
            builder.setChannel(config.getChannel());
            targetApp = app;
        } else {
            targetApp = app;
            channelToUse = ReportChannel.SENSOR;
        }
        return TrackerHolder.create(targetApp, channelToUse, builder.build());
    }

    public AnalyticsReporter getAdManager() {
        return getSettings().getMessagingFeature();
    }

    public PushFeature getPromoManager() {
        return getSettings().getPushFeature();
    }

    /**
     * Fixed values passed into AppSettings by initAnalytics.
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

    /**
     * The returned tracker is not kept; only the effect of creating it matters here. Reporters
     * start only when tracking is enabled.
     */
    public void initRuntime() {
        getEventTracker();
        if (isTrackingEnabled()) {
            getAdManager().initialize();
            AppsFlyerReporter.getInstance(app.getApplicationContext()).start();
        }
    }
}

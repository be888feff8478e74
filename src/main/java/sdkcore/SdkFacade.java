/*
 * Static entry point over one SdkApi instance. init creates that instance through SdkImpl.create
 * and starts it, but only in the process whose name equals the package name. Every other static
 * method forwards through getImpl, which throws a NullPointerException until init has succeeded in
 * the current process. Calling init again reuses the SdkImpl singleton with its first config and
 * runs start a second time.
 */
package sdkcore;

import android.app.Activity;
import android.app.Application;

import analytics.AnalyticsReporter;
import analytics2.EventTracker;
import app.common.ApiFacade;
import config.AppConfig;
import callback.ResultCallback;
import iap.billing.ProductType;
import purchase.IapListener;
import purchase.PurchaseListener;

import com.telredex.positive_sdk.R;

import java.util.List;

import org.json.JSONObject;

public class SdkFacade {

    /**
     * Null until init runs in the main process. In any other process it stays null, so every
     * forwarding call fails there.
     */
    private static SdkApi instance;

    /**
     * The exception message is a localized string read through AppConfig's application, not
     * through the missing instance.
     */
    private static SdkApi getImpl() {
        if (instance == null) {
            throw new NullPointerException(AppConfig.INSTANCE.getApplication().getString(R.string.SeaHorseSdk_Please_Init));
        }
        return instance;
    }

    public static void requestUserInfo(String userId, PurchaseListener purchaseListener) {
        getImpl().requestUserInfo(userId, purchaseListener);
    }

    public static void logEvent(String eventName, JSONObject params) {
        getImpl().logEvent(eventName, params);
    }

    public static String getAppKey() {
        return getImpl().getAppKey();
    }

    public static Application getApplication() {
        return getImpl().getApplication();
    }

    public static EventTracker getEventTracker() {
        return getImpl().getEventTracker();
    }

    /**
     * Same object SdkImpl.getAnalyticsReporter returns, getFirebaseSupport().getAnalyticsFeature().
     */
    public static AnalyticsReporter getAnalyticsReporter() {
        return getImpl().getFirebaseSupport().getAnalyticsFeature();
    }


    public static int getSdkVersionCode() {
        return getImpl().getSdkVersionCode();
    }


    public static ResultCallback getResultCallback() {
        return getImpl().getResultCallback();
    }

    public static Activity getCurrentActivity() {
        return getImpl().getCurrentActivity();
    }

    public static void initBilling(Activity activity, IapListener iapListener) {
        getImpl().initBilling(activity, iapListener);
    }

    /**
     * Creates and starts the SDK only when the package name equals the process name;
     * otherwise it returns and leaves instance unchanged.
     */
    public static void init(Application application, SdkConfig config) {

        final String packageName = application.getPackageName();
        // Only the default process, whose name equals the package name, sets up the SDK. A process
        // with a suffixed name returns early.
        String processName = ApiFacade.instance.getProcessName(application);
        if (!packageName.equals(processName)) {
            return;
        }
        instance = SdkImpl.create(application, config);
        instance.start();
    }

    public static boolean isReady() {
        return getImpl().isReady();
    }


    public static String startPurchase(Activity activity, String productId, ProductType productType) {
        return getImpl().startPurchase(activity, productId, productType);
    }

    public static void queryProductDetails(List<String> productIds, ProductType productType) {
        getImpl().queryProductDetails(productIds, productType);
    }

    public static void queryPurchases(ProductType productType) {
        getImpl().queryPurchases(productType);
    }

    public static void sendProfile(JSONObject jsonObject) {
        getImpl().sendProfile(jsonObject);
    }


}

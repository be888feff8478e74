package sdkcore;

import android.app.Activity;
import android.app.Application;

import analytics2.EventTracker;
import callback.ResultCallback;
import firebase.FirebaseSupport;
import iap.billing.ProductType;
import purchase.IapListener;
import purchase.PurchaseListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Contract of the SDK singleton: startup, access to the application, current activity, app key and
 * trackers, billing calls, and event and profile reporting. SdkImpl implements it, and SdkFacade
 * forwards its static methods to the instance.
 */
public interface SdkApi {
    /**
     * 初始化各组件
     */
    void start();


    /**
     * 获取应用程序上下文
     */
    Application getApplication();

    /**
     * 获取sdk的版本号
     */
    int getSdkVersionCode();


    /**
     * SdkImpl returns the ResultCallback held in its SDK configuration.
     */
    ResultCallback getResultCallback();

    Activity getCurrentActivity();

    /**
     * 获取app标识
     *
     * @return 应用标识
     */
    String getAppKey();

    EventTracker getEventTracker();

    FirebaseSupport getFirebaseSupport();

    /**
     * SdkImpl answers from the configuration's ready flag, not from whether start has run.
     */
    boolean isReady();

    /**
     * 发起购买
     */
    String startPurchase(Activity activity, String productId, ProductType productType);

    void queryProductDetails(List<String> productIds, ProductType productType);

    /**
     * 设置购买回调
     */
    void requestUserInfo(String userId, PurchaseListener purchaseListener);

    void queryPurchases(ProductType productType);

    void initBilling(Activity activity, IapListener iapListener);

    void logEvent(String eventName, JSONObject params);

    void sendProfile(JSONObject jsonObject);
}

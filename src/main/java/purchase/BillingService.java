/*
 * The query methods return nothing, so their answers can only come back through the IapListener
 * set here or the PurchaseListener passed to requestUserInfo.
 */
package purchase;

import android.app.Activity;

import iap.billing.ProductType;

import java.util.List;

/**
 * The billing API the SDK hands purchases to; AbstractIapManager implements it.
 */
public interface BillingService {
    String startPurchase(Activity activity, String productId, ProductType productType);

    void requestUserInfo(String userInfo, PurchaseListener purchaseListener);

    void queryPurchases(ProductType productType);

    void queryProductDetails(List<String> productList, ProductType productType);

    void attachActivity(Activity activity);

    void setIapListener(IapListener iapListener);
}

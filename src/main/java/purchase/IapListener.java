/*
 * Every callback names the product type it concerns. Product lists and history arrive as raw
 * JSONArrays, and states come with a PurchaseRecord.
 */
package purchase;

import app.billing.PurchaseRecord;
import iap.billing.ProductType;
import iap.billing.PurchaseState;

import org.json.JSONArray;

/**
 * Hears the billing service's product lists, purchase states and purchase history.
 */
public interface IapListener {
    void onProductList(ProductType purchaseType, JSONArray productArray);

    void onBillingState(ProductType purchaseType, PurchaseState purchaseState, PurchaseRecord productInfo, boolean isNeedResp);

    void onBillingHistory(ProductType purchaseType, JSONArray historyArray);
}

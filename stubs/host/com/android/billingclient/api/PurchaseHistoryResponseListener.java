// Stand-in for Play Billing's PurchaseHistoryResponseListener: hears the purchase history of a type (null on failure).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}

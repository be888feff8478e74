// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: hears an acknowledge's outcome.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

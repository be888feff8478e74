// Stand-in for Play Billing's BillingClientStateListener: hears the connection set up or drop.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

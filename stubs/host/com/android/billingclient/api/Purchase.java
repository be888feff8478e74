// Stand-in for Play Billing's Purchase: one paid (PURCHASED, quantity 1) purchase the store issued.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    final String type;
    boolean acknowledged;
    private final List<String> products;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String obfuscatedAccountId;

    Purchase(String productId, String type, String orderId, String purchaseToken, long purchaseTime,
             String obfuscatedAccountId) {
        this.products = Collections.singletonList(productId);
        this.type = type;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getQuantity() {
        return 1;
    }

    public int getPurchaseState() {
        // Always 1, Play Billing's PURCHASED state, while the real Purchase can also report
        // PENDING.
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Null when the flow set no obfuscated account id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }
}

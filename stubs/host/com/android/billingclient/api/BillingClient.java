// Stand-in for Play Billing's BillingClient: an in-process store that answers unpaid. Products
// come from the JSON catalogue file named by the system property "billing.catalogue" (none:
// empty catalogue). Every purchase flow ends as USER_CANCELED unless a test queued a paid purchase
// for that product with queuePaidPurchaseForTest. Connecting and flow outcomes are posted to the
// main looper; query, consume and acknowledge callbacks run at once. The store is one per process.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private static final List<String> queued = new ArrayList<>();
    private static final Map<String, Purchase> held = new LinkedHashMap<>();
    private static final Map<String, Purchase> history = new LinkedHashMap<>();
    private static final Set<String> issuedTokens = new HashSet<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static boolean serviceDown;
    private static int orderCount;

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private int connectionState = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next launchBillingFlow for productId ends paid (OK with a new purchase). */
    public static synchronized void queuePaidPurchaseForTest(String productId) {
        queued.add(productId);
    }

    /** Test hook: whether this store issued the purchase token (for the backend stand-in). */
    public static synchronized boolean isIssuedToken(String purchaseToken) {
        return issuedTokens.contains(purchaseToken);
    }

    /** Test hook: drops every connected client (onBillingServiceDisconnected, not ready). */
    public static void disconnectForTest() {
        for (BillingClient client : new ArrayList<>(clients)) {
            if (client.connectionState == CONNECTED) {
                client.connectionState = DISCONNECTED;
                client.stateListener.onBillingServiceDisconnected();
            }
        }
    }

    /** Test hook: while down, each connection attempt ends in onBillingServiceDisconnected. */
    public static void setServiceDownForTest(boolean down) {
        serviceDown = down;
    }

    /** Test hook: forgets queued, held and issued purchases, clients and the down switch. */
    public static synchronized void resetForTest() {
        queued.clear();
        held.clear();
        history.clear();
        issuedTokens.clear();
        clients.clear();
        serviceDown = false;
    }

    /**
     * The context is ignored here, while Play Billing keeps it to reach the billing service on the
     * device.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        connectionState = CONNECTING;
        if (!clients.contains(this)) {
            clients.add(this);
        }
        post(() -> {
            if (serviceDown) {
                connectionState = DISCONNECTED;
                listener.onBillingServiceDisconnected();
            } else {
                connectionState = CONNECTED;
                listener.onBillingSetupFinished(result(OK));
            }
        });
    }

    /**
     * The feature argument is ignored, so a connected client reports every feature as supported,
     * whereas Play Billing answers per feature and can return FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready() ? OK : SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (!ready()) {
            listener.onProductDetailsResponse(result(SERVICE_DISCONNECTED), found);
            return;
        }
        JSONArray catalogue = catalogue();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject item = catalogue.optJSONObject(i);
                if (product.productId.equals(item.optString("productId"))
                        && product.productType.equals(item.optString("type"))) {
                    found.add(new ProductDetails(item));
                }
            }
        }
        listener.onProductDetailsResponse(result(OK), found);
    }

    /**
     * The activity is ignored and no purchase screen is shown, while Play Billing opens its
     * purchase screen over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready()) {
            return result(SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String productId = details.getProductId();
        BillingResult outcome;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (holds(productId)) {
                outcome = result(ITEM_ALREADY_OWNED);
            } else if (queued.remove(productId)) {
                Purchase purchase = new Purchase(productId, details.getProductType(), "GPA.stand-in-" + (++orderCount),
                        UUID.randomUUID().toString(), System.currentTimeMillis(), params.obfuscatedAccountId);
                held.put(purchase.getPurchaseToken(), purchase);
                history.put(productId, purchase);
                issuedTokens.add(purchase.getPurchaseToken());
                purchases = new ArrayList<>();
                purchases.add(purchase);
                outcome = result(OK);
            } else {
                outcome = result(USER_CANCELED);
            }
        }
        List<Purchase> delivered = purchases;
        post(() -> listener.onPurchasesUpdated(outcome, delivered));
        return result(OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        if (!ready()) {
            listener.onQueryPurchasesResponse(result(SERVICE_DISCONNECTED), list);
            return;
        }
        synchronized (BillingClient.class) {
            for (Purchase purchase : held.values()) {
                if (purchase.type.equals(params.productType)) {
                    list.add(purchase);
                }
            }
        }
        listener.onQueryPurchasesResponse(result(OK), list);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        if (!ready()) {
            listener.onPurchaseHistoryResponse(result(SERVICE_DISCONNECTED), null);
            return;
        }
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : history.values()) {
                if (purchase.type.equals(params.productType)) {
                    list.add(new PurchaseHistoryRecord(purchase));
                }
            }
        }
        listener.onPurchaseHistoryResponse(result(OK), list);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code;
        synchronized (BillingClient.class) {
            code = !ready() ? SERVICE_DISCONNECTED : held.remove(params.purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        }
        listener.onConsumeResponse(result(code), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code;
        synchronized (BillingClient.class) {
            Purchase purchase = held.get(params.purchaseToken);
            code = !ready() ? SERVICE_DISCONNECTED : purchase == null ? ITEM_NOT_OWNED : OK;
            if (code == OK) {
                purchase.acknowledged = true;
            }
        }
        listener.onAcknowledgePurchaseResponse(result(code));
    }

    private boolean ready() {
        return connectionState == CONNECTED;
    }

    private static boolean holds(String productId) {
        for (Purchase purchase : held.values()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray catalogue() {
        String path = System.getProperty("billing.catalogue");
        if (path == null || !new File(path).isFile()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(Files.readString(new File(path).toPath()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("unreadable billing catalogue " + path, e);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Has no effect here, and the store never creates pending purchases; in Play Billing this
         * call turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even when no listener was set, while Play Billing's build throws
         * IllegalArgumentException in that case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

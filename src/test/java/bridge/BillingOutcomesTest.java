/*
 * Walks one billing session through the outcomes that do not end in a plain consumed purchase: an
 * unknown product, a canceled flow, a token that fails verification, an owned subscription, and a
 * purchase missing from the last product list. The steps share the catalogue, backend, host and
 * billing state, so each step depends on what the one before left behind. Each outcome is
 * recognised by its purchaseState together with the text that comes with it.
 */
package bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import iap.billing.ProductType;
import sdkcore.SdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import support.PluginHost;
import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BillingOutcomesTest {

    @Test
    public void flowsEndAsErrorCanceledInvalidOrOwned() throws Exception {
        // The store catalogue for the session: coins_100 as a one-time product and vip_month as a
        // monthly subscription, with prices in micros.
        PluginHost.catalogue("[{\"productId\":\"coins_100\",\"type\":\"inapp\",\"priceMicros\":4990000,\"currency\":\"USD\"},"
                + "{\"productId\":\"vip_month\",\"type\":\"subs\",\"priceMicros\":9990000,\"currency\":\"USD\",\"billingPeriod\":\"P1M\"}]");
        TestBackend.start();
        PluginHost host = new PluginHost();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        host.call("initBilling", null);
        host.call("queryProducts", List.of("gone"));
        // "gone" is not in the catalogue, so the list comes back without a product, and launching
        // it fails with state 3.
        host.await("billingProductList", "\"hasProduct\":\"0\"");
        host.call("launchBilling", "gone");
        host.await("\"purchaseState\":\"3\"", "\"productId\":\"gone\"", "Billing status failed");

        // A default flow ends canceled; the loading dialog shows while it runs.
        host.call("queryProducts", List.of("coins_100"));
        host.await("billingProductList", "\"hasProduct\":\"1\"");
        host.call("launchBilling", "coins_100");
        FragmentManager fragments = host.activity.getFragmentManager();
        // Runs the dialog fragment's pending add, so findFragmentByTag can see it straight after
        // launchBilling.
        fragments.executePendingTransactions();
        assertTrue(((DialogFragment) fragments.findFragmentByTag("IAP")).getDialog().isShowing());
        host.await("\"purchaseState\":\"2\"", "user_canceled");
        TestBackend.await(() -> fragments.findFragmentByTag("IAP") == null);

        // A token the store did not issue fails verification; no Facebook purchase while disabled.
        host.call("setFBPurchaseBiStatus", false);
        BillingClient.queuePaidPurchaseForTest("coins_100");
        host.call("launchBilling", "coins_100");
        // launchBilling has taken the queued purchase before the reset; the flow still reports
        // state 5 first, then 3 with the invalid-token text.
        BillingClient.resetForTest();
        host.await("\"purchaseState\":\"5\"");
        host.await("\"purchaseState\":\"3\"", "purchaseToken invalid");
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("fb_mobile_purchase")));

        // A subscription is acknowledged, not consumed, so a restore finds it owned.
        SdkFacade.queryProductDetails(List.of("vip_month"), ProductType.SUBS);
        BillingClient.queuePaidPurchaseForTest("vip_month");
        SdkFacade.startPurchase(host.activity, "vip_month", ProductType.SUBS);
        host.await("\"purchaseState\":\"1\"", "vip_month");
        SdkFacade.queryPurchases(ProductType.SUBS);
        host.await("\"purchaseState\":\"0\"", "vip_month", "purchase owned");

        // Billed while the last product list (the subscriptions) lacks it: no currency, so no
        // Facebook purchase, and the flow goes on.
        host.call("setFBPurchaseBiStatus", true);
        BillingClient.queuePaidPurchaseForTest("coins_100");
        host.call("launchBilling", "coins_100");
        host.await("\"purchaseState\":\"1\"", "coins_100");
        // Searches the whole log, so it also proves that no Facebook purchase was sent in any
        // earlier step.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("fb_mobile_purchase")));
    }
}

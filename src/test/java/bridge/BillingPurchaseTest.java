/*
 * Follows one paid coins_100 purchase through every stage: billed (state 5), verified by the
 * backend (state 0), purchased with its token (state 1), claimed on the backend and reported to
 * AppsFlyer and Facebook. It then checks that consumption leaves nothing to restore while the
 * history keeps the token. It also checks that an order left in the confirmed-order store is sent
 * to /deliver on the next initBilling and then removed.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import app.billing.AbstractIapManager;
import app.billing.BillingController;
import backend.BackendServer;
import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import iap.billing.ProductType;
import iap.billing.PurchasePreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import support.PluginHost;
import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseTest {

    @Test
    public void paidPurchaseIsVerifiedConsumedClaimedAndReported() throws Exception {
        PluginHost.catalogue("[{\"productId\":\"coins_100\",\"type\":\"inapp\",\"title\":\"100 coins\","
                + "\"price\":\"$4.99\",\"priceMicros\":4990000,\"currency\":\"USD\"}]");
        BackendServer backend = TestBackend.start();
        PluginHost host = new PluginHost();
        AppsFlyerLib.getInstance().setDebugLog(true);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        assertEquals("init", host.call("initBilling", null));
        host.call("queryProducts", List.of("coins_100"));
        host.await("billingProductList", "\"hasProduct\":\"1\"");
        host.call("bindPurchaseUserInfo", "user-7");

        // Standard output is captured only around the launch and restored in finally, so a failed
        // await never leaves it redirected.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        BillingClient.queuePaidPurchaseForTest("coins_100");
        host.call("launchBilling", "coins_100");
        String token;
        try {
            // The token is read from the billed reply and then used to match every later reply and
            // backend request.
            token = new JSONObject(host.await("\"purchaseState\":\"5\"", "purchased billed"))
                    .getJSONObject("billingState").getJSONObject("productInfo").getString("purchaseToken");
        } finally {
            System.setOut(stdout);
        }
        host.await("\"purchaseState\":\"0\"", "purchase verified");
        // The printed output holds the bound user id with the token on the next line, which ties
        // the user set by bindPurchaseUserInfo to this purchase.
        assertTrue(printed.toString().contains("user-7" + System.lineSeparator() + token));
        String purchased = host.await("\"purchaseState\":\"1\"", token);
        String orderId = new JSONObject(purchased).getJSONObject("billingState").getJSONObject("productInfo").getString("orderId");
        // The amount is priceMicros divided by a million, so 4990000 gives "4.99", paired with the
        // product's currency.
        assertEquals("{\"amount\":\"4.99\",\"currency\":\"USD\"}", host.call("gePurchaseData", null));
        // The claim reaches the backend asynchronously, so the test polls the served requests for
        // one ending in /claim that carries this token.
        TestBackend.await(() -> backend.served.stream().anyMatch(s -> s.path.endsWith("/claim")
                && token.equals(s.data.optString("purchaseToken"))));
        assertTrue(logged("AppsFlyer", "purchase_succeeds"));
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_purchase\""));

        // Consumed: a restore finds nothing; the history still lists it.
        host.call("queryPurchases", null);
        // An empty productId is the reply when a restore finds no purchase.
        host.await("\"purchaseState\":\"0\"", "\"productId\":\"\"");
        ((BillingController) AbstractIapManager.Companion.getInstance()).queryPurchaseHistory(ProductType.INAPP);
        // History is asked of the manager singleton directly, cast to BillingController, and its
        // first entry carries the consumed purchase's token.
        JSONObject history = new JSONObject(host.await("billingHistory")).getJSONArray("billingHistory").getJSONObject(0);
        assertEquals(token, history.getString("purchaseToken"));

        // An order whose delivery was never confirmed is sent again on the next init and removed.
        PurchasePreferences.Companion.getInstance().addConfirmedOrder(orderId);
        host.call("initBilling", null);
        // Polls until the stored order list is empty, then checks that /deliver received that
        // orderId.
        TestBackend.await(() -> PurchasePreferences.Companion.getInstance().getConfirmedOrders().isEmpty());
        assertTrue(backend.served.stream().anyMatch(s -> s.path.endsWith("/deliver") && orderId.equals(s.data.optString("orderId"))));
        backend.stop();
    }

    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith(tag) && l.msg.contains(part));
    }
}

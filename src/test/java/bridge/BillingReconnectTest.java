/*
 * With the billing service down, a product query, a purchase restore and a history query are left
 * pending, and each must still get a failure reply; once the service is back, a new query
 * reconnects and succeeds.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.billing.AbstractIapManager;
import app.billing.BillingController;
import com.android.billingclient.api.BillingClient;
import iap.billing.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import support.PluginHost;
import support.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BillingReconnectTest {

    @Test
    public void pendingQueriesAreAnsweredAfterFourDisconnectsAndReissuedOnReconnect() throws Exception {
        PluginHost.catalogue("[{\"productId\":\"coins_100\",\"type\":\"inapp\",\"priceMicros\":4990000,\"currency\":\"USD\"}]");
        PluginHost host = new PluginHost();
        host.call("initBilling", null);
        // Lets the connection started by initBilling finish before the test breaks it.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeping the service down makes every reconnect attempt fail, so the pending queries can
        // only be answered with failures.
        BillingClient.setServiceDownForTest(true);
        BillingClient.disconnectForTest();
        host.call("queryProducts", List.of("coins_100"));
        host.call("queryPurchases", null);
        ((BillingController) AbstractIapManager.Companion.getInstance()).queryPurchaseHistory(ProductType.INAPP);
        host.await("billingProductList", "\"hasProduct\":\"0\"");
        host.await("\"purchaseState\":\"3\"", "service_disconnected");
        host.await("{\"billingHistory\":");
        // The count is exact, so one failure log more or less breaks the test.
        assertEquals(4, ShadowLog.getLogsForTag("IAP").stream().filter(l -> l.msg.equals("Purchase failed")).count());

        // With the service back, a query that finds it disconnected reconnects and is reissued.
        BillingClient.setServiceDownForTest(false);
        host.call("queryProducts", List.of("coins_100"));
        host.await("billingProductList", "\"hasProduct\":\"1\"");
    }
}

/*
 * Checks that PurchasePreferences and AppFlyerSp write to their SharedPreferences files, by
 * reading the raw files "Iap_Key_Data" and "publisher_af_sdk" alongside the getters.
 */
package iap.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.appsflyer.AppFlyerSp;

/** One test: both stores are process singletons holding the context they were first made with. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Opens the same private preferences file the stores write to, so raw stored values can be
     * read.
     */
    private static SharedPreferences file(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void purchaseAndAttributionStateIsKept() {
        PurchasePreferences prefs = PurchasePreferences.Companion.getInstance();
        // These are the defaults before anything is stored: quantity 1 and no product info.
        assertEquals(1, prefs.getProductQuantity());
        assertNull(prefs.getProductInfo());
        prefs.addConfirmedOrder("GPA.1");
        prefs.addConfirmedOrder("GPA.2");
        prefs.addConfirmedOrder("GPA.1");
        SharedPreferences stored = file("Iap_Key_Data");
        // Confirmed orders are stored as one "|"-joined string in insertion order, and adding
        // "GPA.1" twice keeps one copy.
        assertEquals("GPA.1|GPA.2", stored.getString("key_iap_confirm", null));
        // Removing an order that is not stored changes nothing, and removing the last one leaves
        // an empty list rather than null.
        prefs.removeConfirmedOrder("GPA.9");
        prefs.removeConfirmedOrder("GPA.1");
        assertEquals(List.of("GPA.2"), prefs.getConfirmedOrders());
        prefs.removeConfirmedOrder("GPA.2");
        assertEquals(List.of(), prefs.getConfirmedOrders());

        prefs.setProductQuantity(3);
        prefs.setProductInfo("{\"productId\":\"coins_100\"}");
        prefs.setBillingUserInfo("user-9");
        assertEquals(3, stored.getInt("key_iap_product_quantity", 0));
        assertEquals("{\"productId\":\"coins_100\"}", prefs.getProductInfo());
        assertEquals("user-9", stored.getString("key_iap_billing_user_info", null));
        prefs.setProductInfo("");
        // An empty product info reads back as null, the same as one never set.
        assertNull(prefs.getProductInfo());

        AppFlyerSp sp = AppFlyerSp.Companion.getInstance();
        sp.setConversionData("{\"af_status\":\"Organic\"}");
        sp.setInitialized(true);
        assertEquals("{\"af_status\":\"Organic\"}", file("publisher_af_sdk").getString("af_data", null));
        assertTrue(file("publisher_af_sdk").getBoolean("af_init", false));
    }
}

/*
 * Stores billing data in one PrefsStore file under fixed keys: the user info, the product
 * quantity, the product info JSON and a list of confirmed order ids. A single instance is created
 * lazily. The list is kept as one string joined by '|', so every add or remove reads the whole
 * list, changes it and writes it back.
 */
package iap.billing

import appinfo.EssentialInfo
import app.common.PrefsStore

internal class PurchasePreferences {

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PurchasePreferences()
        }
    }

    private val preferences = PrefsStore(EssentialInfo.getApplication().applicationContext, "Iap_Key_Data")

    var billingUserInfo: String
        get() = preferences.getString("key_iap_billing_user_info", "")
        set(userInfo) = preferences.putString("key_iap_billing_user_info", userInfo)

    fun getConfirmedOrders(): ArrayList<String> {
        val data = ArrayList<String>()

        val order = preferences.getString("key_iap_confirm", "")
        // A missing or empty value gives an empty list.
        if (order.isNullOrEmpty()) return data

        // For example, "a|b" becomes [a, b].
        data.addAll(order.split("|"))

        return data
    }

    fun addConfirmedOrder(orderId: String) {
        val orders = getConfirmedOrders()
        // An id that is already stored is not added twice, and nothing is written.
        if (orders.contains(orderId)) return
        orders.add(orderId)

        // Save
        val size = orders.size
        val sb = StringBuilder()
        orders.forEachIndexed { index, s ->
            sb.append(s)
            // The separator goes only between entries, so [a, b] is saved as "a|b".
            if (index != size-1) sb.append("|")
        }
        preferences.putString("key_iap_confirm", sb.toString())
    }

    fun removeConfirmedOrder(orderId: String) {
        val orders = getConfirmedOrders()
        // Removing an id that is not stored still rewrites the same list.
        if (orders.contains(orderId)) orders.remove(orderId)

        // Save
        val sb = StringBuilder()
        val size = orders.size
        orders.forEachIndexed { index, s ->
            sb.append(s)
            if (index != size-1) sb.append("|")
        }
        // Removing the last id saves an empty string, and getConfirmedOrders reads that back as an
        // empty list.
        preferences.putString("key_iap_confirm", sb.toString())
    }

    /**
     * Defaults to 1 if nothing has been stored.
     */
    var productQuantity: Int
        get() = preferences.getInt("key_iap_product_quantity", 1)
        set(value) = preferences.putInt("key_iap_product_quantity", value)

    fun setProductInfo(jsonInfo: String) = preferences.putString("key_iap_product_info", jsonInfo)

    fun getProductInfo() : String? {
        val info = preferences.getString("key_iap_product_info", "")
        // An empty stored value is returned as null, so callers test only for null.
        if (!info.isNullOrEmpty()) {
            return info
        }

        return null
    }
}

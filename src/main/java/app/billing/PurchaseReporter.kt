/*
 * Sends purchase-stage analytics events, all under the tracker event name purchase_succeeds and
 * told apart by a numeric order_state plus stage fields such as order id, token, quantity or error
 * text. Each report first makes sure details for the product sit in the in-memory map, from
 * cacheProductDetails or from product info stored in PurchasePreferences, and returns silently if
 * none are found. buildProperties then supplies the shared product, price and merchant fields, and
 * only reportPurchaseConsumed also sends an AppsFlyer event.
 */
package app.billing

import analytics2.TrackerHolder
import app.common.LogUtils
import com.appsflyer.AppsFlyerLib
import config.AppConfig
import iap.billing.OverseasStoreService
import iap.billing.PurchasePreferences
import app.utils.JsonUtils
import org.json.JSONObject

/**
 * 支付回报埋点类
 */
class PurchaseReporter {
	private var billingConfig = PurchasePreferences.instance
	/**
	 * Keyed by product id; nothing here removes entries, so details found once are reused by later
	 * reports.
	 */
	private var products = HashMap<String, GoogleProductDetails>()

	private fun buildProperties(productId: String): JSONObject {
		// The !! relies on ensureProductLoaded having returned true for this id, which every
		// caller checks first.
		val productDetails = products[productId]!!
		val properties = JSONObject()
		properties.put("product_id", productDetails.productId)
		properties.put("product_name", productDetails.title)
		properties.put("product_type", productDetails.type)
		// Prices are in millionths of the currency unit: 4990000 micros becomes 4.99.
		properties.put("product_price",
			productDetails.priceAmountMicros.toDouble() / 1000000)
		properties.put("currency",
			productDetails.priceCurrencyCode)
		properties.put("test_device",
			OverseasStoreService.instance.getIsTestDevice())
		properties.put("mch_id",
			OverseasStoreService.instance.number)
		return properties
	}

	private fun logAppsFlyerEvent(eventName: String, productId: String, properties: String) {
		// Test devices get only a warning log and no AppsFlyer event; the tracker event was
		// already sent by the caller.
		if (OverseasStoreService.instance.getIsTestDevice()) {
			LogUtils.instance.logWarn("IAP",
				"This is Test Device, not report AF event")
			return
		}
		val productDetails = products[productId]!!
		// Copies the tracked properties, so product and merchant fields carry over while
		// test_device is dropped and af_ keys are added.
		val afProperties = JSONObject(properties)
		afProperties.remove("test_device")
		afProperties.put("af_content_id", productId)
		afProperties.put("af_content_type", productDetails.type)
		afProperties.put("af_currency", productDetails.priceCurrencyCode)
		afProperties.put("af_revenue",
			productDetails.priceAmountMicros.toDouble() / 1000000)
		val eventValues =
			JsonUtils.parseObject(afProperties.toString(), MutableMap::class.java) as Map<String, Any>

		AppsFlyerLib.getInstance()
			.logEvent(
				AppConfig.instance.application.applicationContext,
				eventName,
				eventValues
			)
	}

	private fun ensureProductLoaded(productId: String): Boolean {
		if (products[productId] == null) {
			val productInfo = billingConfig.getProductInfo()
			// On a miss the stored product info is checked by a case-sensitive substring search
			// for the id, and if found the whole string is parsed as this product's details and
			// cached.
			if (productInfo != null && productInfo.contains(productId, false)) {
				products[productId] = GoogleProductDetails(productInfo)
			} else {
				// A false result makes the calling report return without tracking anything.
				return false
			}
		}
		return true
	}

	fun reportPurchaseSucceeded(productId: String) {
		if (!ensureProductLoaded(productId)) {
			return
		}
		val properties = buildProperties(productId)
		properties.put("order_state", 1)
		TrackerHolder.getInstance().track("purchase_succeeds", properties)
	}

	fun reportPurchaseAcknowledged(productId: String, orderId: String) {
		if (!ensureProductLoaded(productId)) {
			return
		}
		val properties = buildProperties(productId)
		properties.put("order_state", 8)
		properties.put("order_id", orderId)
		// Quantity comes from stored preferences here, while the other reports take it as a
		// parameter.
		properties.put("quantity",
			billingConfig.productQuantity)
		TrackerHolder.getInstance().track("purchase_succeeds", properties)
	}

	fun reportPurchasePending(
		productId: String,
		orderId: String,
		productQuantity: Int,
		token: String,
	) {
		if (!ensureProductLoaded(productId)) {
			return
		}
		val properties = buildProperties(productId)
		properties.put("order_state", 5)
		properties.put("purchaseToken", token)
		properties.put("order_id", orderId)
		properties.put("quantity", productQuantity)
		TrackerHolder.getInstance().track("purchase_succeeds", properties)
	}

	fun reportPurchaseCanceled(productId: String, canceledMsg: String) {
		if (!ensureProductLoaded(productId)) {
			return
		}
		val properties = buildProperties(productId)
		properties.put("order_state", 3)
		properties.put("errorMsg", canceledMsg)
		TrackerHolder.getInstance().track("purchase_succeeds", properties)
	}

	fun reportPurchaseUnverified(
		productId: String,
		orderId: String,
		productQuantity: Int,
		token: String,
	) {
		if (!ensureProductLoaded(productId)) {
			return
		}
		val properties = buildProperties(productId)
		properties.put("order_state", 2)
		properties.put("purchaseToken", token)
		properties.put("order_id", orderId)
		properties.put("quantity", productQuantity)
		TrackerHolder.getInstance().track("purchase_succeeds", properties)
	}

	fun reportPurchaseFailed(
		productId: String,
		token: String,
		productQuantity: Int,
		orderId: String,
		failedMsg: String,
	) {
		if (!ensureProductLoaded(productId)) {
			return
		}
		val properties = buildProperties(productId)
		properties.put("order_state", 7)
		properties.put("errorMsg", failedMsg)
		properties.put("purchaseToken", token)
		properties.put("order_id", orderId)
		properties.put("quantity", productQuantity)
		TrackerHolder.getInstance().track("purchase_succeeds", properties)
	}

	/*....................公开的方法...........................*/
	fun cacheProductDetails(productId: String, googleProductDetails: GoogleProductDetails) {
		// Replaces any earlier entry for the id, so later reports use these details rather than
		// the stored product info.
		products[productId] = googleProductDetails
	}

	fun reportPurchaseError(productId: String, failedMsg: String) {
		if (!ensureProductLoaded(productId)) {
			return
		}
		val properties = buildProperties(productId)
		properties.put("order_state", 6)
		properties.put("errorMsg", failedMsg)
		TrackerHolder.getInstance().track("purchase_succeeds", properties)
	}

	/**
	 * 上报后还会发送 AppsFlyer 事件
	 */
	fun reportPurchaseConsumed(
		productId: String,
		orderId: String,
		productQuantity: Int,
		token: String,
	) {
		if (!ensureProductLoaded(productId)) {
			return
		}
		val properties = buildProperties(productId)
		properties.put("order_state", 9)
		properties.put("purchaseToken", token)
		properties.put("order_id", orderId)
		properties.put("quantity", productQuantity)
		TrackerHolder.getInstance().track("purchase_succeeds", properties)
		// Sent after the tracker event, built from the same properties.
		logAppsFlyerEvent("purchase_succeeds", productId, properties.toString())
	}
}

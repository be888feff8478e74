/*
 * Every field is read once, when the object is constructed, so later changes to the JSON object
 * are not seen.
 */
package app.billing

import org.json.JSONObject

/**
 * The store server's verify answer ("data"). Missing strings read as null, so only a valid answer
 * carries productId, orderId and purchaseToken.
 */
class ServerPurchase(data: JSONObject) {
	val isValid = data.optBoolean("valid")
	val productId: String? = data.optString("productId", null)
	val orderId: String? = data.optString("orderId", null)
	val purchaseToken: String? = data.optString("purchaseToken", null)
	val purchaseTime = data.optLong("purchaseTime")
	/**
	 * When absent, quantity defaults to 1, unlike purchaseTime, which defaults to 0.
	 */
	val quantity = data.optInt("quantity", 1)
	/**
	 * Unlike the nullable ids, accountId and type read as empty strings when absent.
	 */
	val accountId: String = data.optString("accountId")
	val type: String = data.optString("type")
}

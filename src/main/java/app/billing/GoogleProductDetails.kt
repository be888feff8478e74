/*
 * Parses a product-details JSON string once at construction and reads single fields from the
 * parsed object on each getter call.
 */
package app.billing

import org.json.JSONObject

class GoogleProductDetails(productDetailsJson: String) {
	@Suppress("unused")
	private val productDetailsJson: String

	private val jsonObject: JSONObject

	init {
		this.productDetailsJson = productDetailsJson
		// A malformed string throws here; later, missing keys give defaults instead of throwing.
		jsonObject = JSONObject(productDetailsJson)
	}

	val type: String
		get() {
			return jsonObject.optString("type")
		}
	val productId: String
		get() {
			return jsonObject.optString("productId")
		}
	val priceCurrencyCode: String
		get() {
			return jsonObject.optString("priceCurrencyCode")
		}
	val priceAmountMicros: Long
		get() {
			return jsonObject.optLong("priceAmountMicros")
		}
	val title: String
		get() {
			return jsonObject.optString("title")
		}
}

package app.billing

import org.json.JSONObject

/**
 * The constructor throws JSONException on malformed text. The getters use opt*, so missing keys
 * yield "" or 0 instead of throwing.
 */
class GoogleProductDetails(productDetailsJson: String) {
	@Suppress("unused")
	private val productDetailsJson: String

	@Suppress("unused")
	private val jsonObject: JSONObject

	init {
		this.productDetailsJson = productDetailsJson
		jsonObject = JSONObject(productDetailsJson)
	}

	@get:Suppress("unused")
	val type: String
		get() {
			return jsonObject.optString("type")
		}
	@get:Suppress("unused")
	val productId: String
		get() {
			return jsonObject.optString("productId")
		}
	@get:Suppress("unused")
	val priceCurrencyCode: String
		get() {
			return jsonObject.optString("priceCurrencyCode")
		}
	@get:Suppress("unused")
	val priceAmountMicros: Long
		get() {
			return jsonObject.optLong("priceAmountMicros")
		}
	@get:Suppress("unused")
	val title: String
		get() {
			return jsonObject.optString("title")
		}
}

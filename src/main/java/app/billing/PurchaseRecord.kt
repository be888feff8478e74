/*
 * All fields are mutable and default to empty strings, zero and false, so a new record stays empty
 * until it is filled.
 */
package app.billing

/**
 * One purchase as the billing listeners receive it; an empty record means no purchase.
 */
class PurchaseRecord {
	var productId = ""
	var type = ""
	var message = ""
	var channel = ""
	var orderId = ""
	var purchaseToken = ""
	var purchaseTime = 0L
	var quantity = 0
	var accountId = ""
	var isSubscription = false
}

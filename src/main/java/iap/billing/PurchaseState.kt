/*
 * Lists seven purchase states and has no fields or logic of its own.
 */
package iap.billing

internal enum class PurchaseState {
    PURCHASED,
    CANCELED, // purchase was cancelled
    OWNED,
    EMPTY,
    ERROR,
    BILLED,
    VERIFIED
}

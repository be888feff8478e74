/*
 * Names the two product kinds and has no behavior of its own.
 */
package iap.billing

enum class ProductType {
    INAPP,
    SUBS,
}

/*
 * Implementations do all their setup in initialize, which takes no arguments and returns nothing.
 */
package push

/**
 * Push messaging started by SdkImpl when Firebase is enabled.
 */
interface PushFeature {
    fun initialize()
}

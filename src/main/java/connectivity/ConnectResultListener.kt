/*
 * A fun interface, so Kotlin callers can pass a lambda that takes the success flag.
 */
package connectivity

/**
 * Result of ApiFacade.checkGooglePlayServices.
 */
fun interface ConnectResultListener {
    fun onResult(success: Boolean)
}

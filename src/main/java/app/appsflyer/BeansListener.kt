/*
 * Receives the attribution result produced by AppsFlyerHelper's conversion callbacks.
 */
package app.appsflyer

interface BeansListener {
    fun onDataReceived(beans: AppFlyerDataBeans)
}

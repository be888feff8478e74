/*
 * Apps implement the login callback and BeansListener's methods in one object, which they hand to
 * SdkConfig.
 */
package callback

import app.appsflyer.BeansListener
import app.model.ResultBuilder

/**
 * The app's callback for the SDK's results: the login result here, AppsFlyer data as a
 * BeansListener.
 */
interface ResultCallback : BeansListener {
    fun onResult(success: Boolean, result: ResultBuilder)
}

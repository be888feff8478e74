/*
 * A single shared listener for AppLovin's initialisation that logs the user identifier the SDK
 * reports.
 */
package app.adprovider

import app.common.LogUtils
import com.applovin.sdk.AppLovinSdk

/**
 * Logs when the AppLovin SDK has finished initialising.
 */
object AppLovinInitListener : AppLovinSdk.SdkInitializationListener {
    override fun onSdkInitialized(sdk: AppLovinSdk) {
        LogUtils.logInfo("AppLovin", "SDK initialized, user ${sdk.userIdentifier}")
    }
}

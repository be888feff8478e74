/*
 * Sets logging, user id and the mediation provider on the AppLovin SDK singleton, then starts its
 * initialization with AppLovinInitListener and returns this object. It fails early with a
 * NullPointerException when the SDK class is not on the classpath.
 */
package app.adprovider

import adbase.AdProviderInitResult
import android.content.Context
import appinfo.EssentialInfo
import com.ad.provider.R
import com.ad.provider.core.AdProviderParams
import com.applovin.sdk.AppLovinSdk

object AppLovinProvider : AdProviderInitResult() {

    private fun checkModuleAvailable(context: Context) {
        try {
            // Any exception from the lookup, such as ClassNotFoundException when the SDK is not
            // packaged, is rethrown as a NullPointerException with a localized message.
            Class.forName("com.applovin.sdk.AppLovinSdk")
        } catch (e: Exception) {
            throw NullPointerException(context.getString(R.string.MAX_Module_Null))
        }
    }

    fun initialize(context: Context, adProviderParams: AdProviderParams): AdProviderInitResult {
        checkModuleAvailable(context)
        AppLovinSdk.getInstance(context)
            .settings.setVerboseLogging(EssentialInfo.isVerboseLogging())
        AppLovinSdk.getInstance(context).userIdentifier = EssentialInfo.getUserId()
        AppLovinSdk.getInstance(context).mediationProvider = "max"
        AppLovinSdk.initializeSdk(context, AppLovinInitListener)
        return this
    }
}

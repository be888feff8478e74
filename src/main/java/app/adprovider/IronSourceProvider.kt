/*
 * Checks that the ironSource mediation SDK is on the classpath, then sets its user id and turns on
 * network-state tracking. No SDK init call is made here, and this object is returned as the
 * result.
 */
package app.adprovider

import adbase.AdProviderInitResult
import android.content.Context
import appinfo.EssentialInfo
import com.ad.provider.R
import com.ad.provider.core.AdProviderParams
import com.ironsource.mediationsdk.IronSource

object IronSourceProvider : AdProviderInitResult() {

    private fun checkModuleAvailable(context: Context) {
        try {
            Class.forName("com.ironsource.mediationsdk.IronSource")
        } catch (e: Exception) {
            throw NullPointerException(context.getString(R.string.IronSourceAd_Module_Null))
        }
    }

    fun initialize(context: Context, adProviderParams: AdProviderParams): AdProviderInitResult {
        checkModuleAvailable(context)
        IronSource.setUserId(EssentialInfo.getUserId())
        IronSource.shouldTrackNetworkState(context, true)
        return this
    }
}

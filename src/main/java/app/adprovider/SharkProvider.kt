/*
 * Builds SharkSdk parameters from the application, the product id and the qfAppId, then
 * initializes the SDK with them and returns this object. The event server starts as SENSORS and is
 * switched to THINKING_DATA, with an analytics bridge, only when the tracker is in THINK_DATA
 * mode.
 */
package app.adprovider

import adbase.AdProviderInitResult
import android.app.Application
import android.content.Context
import appinfo.EssentialInfo
import com.ad.provider.core.AdProviderParams
import com.ad.provider.core.AdSourceType
import com.xmiles.shark.ad.SharkSdk
import com.xmiles.shark.ad.SharkSdkParams
import com.xmiles.shark.event.EventServer
import com.xmiles.shark.event.thinkingdata.ThinkingAnalyticsSDKImp
import analytics2.ReportChannel
import analytics2.TrackerHolder

object SharkProvider : AdProviderInitResult() {

    private var sourceType: AdSourceType? = null

    fun initialize(context: Context, adProviderParams: AdProviderParams): AdProviderInitResult {
        sourceType = adProviderParams.adSourceType
        // The cast throws ClassCastException if the application context is not an Application.
        val application = context.applicationContext as Application
        val sharkParams = SharkSdkParams.builder()
        sharkParams.application(application)
        sharkParams.prdid(EssentialInfo.getPrdId())
        sharkParams.surfingAppID(adProviderParams.qfAppId)
        sharkParams.eventServer(EventServer.SENSORS)

        // This runs after the SENSORS default, so THINK_DATA mode replaces it on the same builder.
        if (TrackerHolder.getMode() == ReportChannel.THINK_DATA) {
            sharkParams.eventServer(EventServer.THINKING_DATA)
            sharkParams.thinkingAnalyticsSDKImp(ThinkingAnalyticsImpl())
        }
        SharkSdk.init(sharkParams.build())
        return this
    }

    class ThinkingAnalyticsImpl : ThinkingAnalyticsSDKImp
}

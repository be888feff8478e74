/*
 * Builds SurfingAds parameters from the params' qfAppId and the product id, then starts SurfingAds
 * with SurfingInitListener and returns this object. Unlike some of the other wrappers, it does no
 * classpath check first.
 */
package app.adprovider

import adbase.AdProviderInitResult
import android.content.Context
import appinfo.EssentialInfo
import com.ad.provider.core.AdProviderParams
import com.xmiles.surfing.SurfingAds
import com.xmiles.surfing.SurfingAdsParams

object SurfingProvider : AdProviderInitResult(){

    fun initialize(context: Context, adProviderParams: AdProviderParams): AdProviderInitResult {
        val surfingAdsParams = SurfingAdsParams.builder()
            .appId(adProviderParams.qfAppId)
            .prdId(EssentialInfo.getPrdId())
            .build()
        SurfingAds.initialize(context, surfingAdsParams, SurfingInitListener)
        return this
    }
}

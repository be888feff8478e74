/*
 * Picks one ad SDK wrapper from the params' source type, starts it, and keeps the first result for
 * the life of this factory. Each wrapper object configures its SDK and returns itself as the
 * AdProviderInitResult, so the factory hands back a singleton. Later calls get the cached result
 * even if their params name another source, and a type with no branch throws.
 */
package app.adprovider

import adbase.AdProviderInitResult
import android.content.Context
import com.ad.provider.R
import com.ad.provider.core.AdProviderParams
import com.ad.provider.core.AdSourceType
import com.ad.provider.core.hilt.AdProvider
import com.ad.provider.core.hilt.AdProviderBridging

class AdProviderFactory : AdProviderBridging {

    /**
     * Null until the first call that does not throw; once set, this class never resets it.
     */
    private var adProvider: AdProviderInitResult? = null

    override fun initAdProvider(): AdProvider {
        return this
    }

    override fun initAdProvider(context: Context, adProviderParams: AdProviderParams): AdProviderInitResult {
        if (adProvider != null) return adProvider as AdProviderInitResult
        adProvider = when {
            adProviderParams.adSourceType == AdSourceType.APPLOVIN_MAX -> {
                AppLovinProvider.initialize(context, adProviderParams)
            }
            adProviderParams.adSourceType == AdSourceType.IRON_SOURCE -> {
                IronSourceProvider.initialize(context, adProviderParams)
            }
            adProviderParams.adSourceType == AdSourceType.SURFING -> {
                SurfingProvider.initialize(context, adProviderParams)
            }
            adProviderParams.adSourceType == AdSourceType.SHARK_MAX || adProviderParams.adSourceType == AdSourceType.SHARK_IRON_SOURCE -> {
                SharkProvider.initialize(context, adProviderParams)
            }
            adProviderParams.adSourceType == AdSourceType.TOP_ON -> {
                TopOnProvider.initialize(context, adProviderParams)
            }
            else -> throw NullPointerException(context.getString(R.string.Ad_Source_Type_Null))
        }
        // Non-null here, since every when branch either assigns a result or throws before this
        // line.
        return adProvider!!
    }
}

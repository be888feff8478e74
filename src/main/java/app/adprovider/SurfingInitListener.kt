/*
 * A stateless singleton listener that writes one info line when the Surfing SDK calls back.
 */
package app.adprovider

import app.common.LogUtils
import com.xmiles.surfing.SurfingAds

/**
 * Logs when the Surfing SDK has finished initialising.
 */
object SurfingInitListener : SurfingAds.InitListener {
    override fun onInitialized() {
        LogUtils.logInfo("Surfing", "SDK initialized")
    }
}

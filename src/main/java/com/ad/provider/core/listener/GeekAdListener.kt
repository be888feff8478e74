package com.ad.provider.core.listener

import com.ad.provider.core.AdSource

/**
 * onAdLoaded hands over the AdSource to show; both failure callbacks carry an int code and a
 * message.
 */
interface GeekAdListener {

    /**
     * Called when an ad has been successfully loaded.
     */
    fun onAdLoaded(adSource: AdSource)

    /**
     * Called when an ad failed to load.
     */
    fun onAdLoadFailed(code: Int, message: String)

    /**
     * Called when an ad has been successfully displayed.
     */
    fun onAdDisplayed()

    /**
     * Called when an ad has been successfully hidden.
     */
    fun onAdHidden()

    /**
     * Called when an ad failed to display.
     */
    fun onAdDisplayFailed(code: Int, message: String)

    /**
     * Called when an ad has been clicked.
     */
    fun onAdClicked()
}

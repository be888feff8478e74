/*
 * Callback that is handed an AdImpressionData when an impression is reported.
 */
package com.ad.provider.core.listener

import com.ad.provider.core.AdImpressionData

interface GeekAdImpressionDataListener {
    fun onAdImpressionData(data: AdImpressionData)
}

/*
 * Adds to AdProvider an init call that takes context and params and returns a result.
 */
package com.ad.provider.core.hilt

import android.content.Context
import com.ad.provider.core.AdProviderParams
import adbase.AdProviderInitResult

interface AdProviderBridging : AdProvider {
    fun initAdProvider(applicationContext: Context, params: AdProviderParams): AdProviderInitResult
}

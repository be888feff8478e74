/*
 * initAdProvider returns an AdProvider, so calls can be chained after initialising.
 */
package com.ad.provider.core.hilt

/**
 * What AdProviderModule provides; AdProviderFactory implements it.
 */
interface AdProvider {
    fun initAdProvider(): AdProvider
}

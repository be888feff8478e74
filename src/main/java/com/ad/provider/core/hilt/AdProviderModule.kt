/*
 * Declares a method that obtains an AdProvider from an AdProviderFactory.
 */
package com.ad.provider.core.hilt

import app.adprovider.AdProviderFactory

abstract class AdProviderModule {
    abstract fun providerAdProvider(adProviderFactory: AdProviderFactory): AdProvider
}

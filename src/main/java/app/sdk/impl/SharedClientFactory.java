/*
 * Dagger provider singleton, created lazily through a holder class; each get call builds a new
 * AdProviderFactory instead of reusing one.
 */
package app.sdk.impl;

import app.adprovider.AdProviderFactory;
import dagger.internal.Factory;

public final class SharedClientFactory implements Factory<AdProviderFactory> {
    public static SharedClientFactory getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final SharedClientFactory instance = new SharedClientFactory();
    }

    @Override
    public AdProviderFactory get() {
        return createClient();
    }

    public static AdProviderFactory createClient() {
        return new AdProviderFactory();
    }
}

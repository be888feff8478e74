// Stand-in for Play Billing's AccountIdentifiers: the obfuscated account id a flow attached.
package com.android.billingclient.api;

/**
 * Lacks the profile id getter of Play Billing's class.
 */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}

// Stand-in for the AppLovin SDK's AppLovinSdk: one instance per process keeping the settings, user id
// and mediation provider it is given; initializeSdk completes at once and reports to its listener.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private static boolean initialized;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String userIdentifier;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdk sdk);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /**
     * The listener runs on the caller's thread before this returns, while AppLovin calls back only
     * once its own initialization finishes.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        initialized = true;
        Log.i("AppLovinSdk", "initialized, user " + sdk.userIdentifier + ", mediation " + sdk.mediationProvider);
        if (listener != null) listener.onSdkInitialized(sdk);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }
}

// Stand-in for xmiles Shark's SharkSdk: init completes at once and keeps the last params.
package com.xmiles.shark.ad;

import android.util.Log;

public class SharkSdk {
    private static SharkSdkParams params;

    public static void init(SharkSdkParams sdkParams) {
        params = sdkParams;
        Log.i("SharkSdk", "initialized app " + sdkParams.getSurfingAppID() + ", events to " + sdkParams.getEventServer());
    }

    public static SharkSdkParams getParams() {
        return params;
    }
}

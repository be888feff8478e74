// Stand-in for xmiles Surfing's SurfingAds: keeps the last init params; init completes at once and
// reports to its listener.
package com.xmiles.surfing;

import android.content.Context;
import android.util.Log;

public class SurfingAds {
    private static SurfingAdsParams params;

    public interface InitListener {
        void onInitialized();
    }

    public static void initialize(Context context, SurfingAdsParams adsParams, InitListener listener) {
        params = adsParams;
        Log.i("SurfingAds", "initialized app " + adsParams.getAppId() + ", prd " + adsParams.getPrdId());
        if (listener != null) listener.onInitialized();
    }

    public static SurfingAdsParams getParams() {
        return params;
    }
}

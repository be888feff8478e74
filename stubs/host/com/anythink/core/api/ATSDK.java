// Stand-in for TopOn's ATSDK: keeps the flags, custom map, test device and app id / key it is given;
// init completes at once, testModeDeviceInfo reports this device's model and Android id.
package com.anythink.core.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    private static final String TAG = "ATSDK";
    private static boolean networkLogDebug;
    private static boolean adLogoVisible;
    private static Map<String, Object> customMap = new HashMap<>();
    private static String biddingTestDevice;
    private static String appId;
    private static String appKey;
    private static boolean initialized;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void setAdLogoVisible(boolean visible) {
        adLogoVisible = visible;
    }

    /**
     * Always returns the same fixed string, while TopOn returns the version name of its SDK.
     */
    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap = new HashMap<>(map);
    }

    /**
     * Only logs the stored state, while TopOn's check inspects the integrated ad networks and
     * reports what it finds.
     */
    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration: initialized=" + initialized + ", appId=" + appId + ", customMap=" + customMap);
    }

    public static void setBiddingTestDevice(String deviceId) {
        biddingTestDevice = deviceId;
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
        initialized = true;
        Log.i(TAG, "initialized " + id);
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.deviceInfo("{\"model\":\"" + Build.MODEL + "\",\"android_id\":\"" + androidId + "\"}");
    }

    public static boolean isNetworkLogDebug() {
        return networkLogDebug;
    }

    public static boolean isAdLogoVisible() {
        return adLogoVisible;
    }

    public static Map<String, Object> getCustomMap() {
        return customMap;
    }

    public static String getBiddingTestDevice() {
        return biddingTestDevice;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

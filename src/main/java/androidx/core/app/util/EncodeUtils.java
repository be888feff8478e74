/*
 * Binds native string functions from a bundled library and builds a signature from an event's
 * product id, device id and timestamp.
 */
package androidx.core.app.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class EncodeUtils {

    static {
        System.loadLibrary("seahorse-native-lib");
    }


    public static native String aEn1(String content);

    public static native String aEn4(String content);

    public static native String androidSin(String content);

    public static native String doSign(String prdId, String deviceId, long timestamp);

    public static native String aDe1(String content);

    public static String buildSign(JSONObject eventObject) {
        try {
            String prdId = eventObject.optString("prdId");
            String deviceId = eventObject.optString("deviceId");
            // An empty or absent deviceId falls back to the decrypted signatureD field, and a
            // missing timestamp becomes 0; any exception yields an empty signature.
            if(TextUtils.isEmpty(deviceId) && eventObject.has("signatureD")){
                deviceId = AESUtils.decrypt(eventObject.optString("signatureD"));
            }
            long timestamp = eventObject.optLong("timestamp");
            return EncodeUtils.doSign(prdId, deviceId, timestamp);
        } catch (Exception e) {
        }
        return "";
    }


}

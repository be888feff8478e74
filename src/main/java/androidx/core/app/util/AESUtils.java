/*
 * Wraps the native aDe1 and aEn1 calls of EncodeUtils, returning an empty string for null or empty
 * input without reaching native code.
 */
package androidx.core.app.util;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class    AESUtils {

    /**
     * 解密
     */
    public static String decrypt(String content) {
        if (TextUtils.isEmpty(content)) return "";
        return EncodeUtils.aDe1(content);
    }

    /**
     * 加密
     */
    public static String encrypt(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return EncodeUtils.aEn1(content);
    }
}

// Stand-in for the missing native library behind EncodeUtils (a Robolectric shadow). No key is
// written anywhere: every key, IV and signature derives from the app's configured secret key,
// the secret key the app configures (SdkConfig.Builder.setSecretKey, read through AppConfig). aEn1/aDe1 go through AesProxy as the
// native side would; the backend stand-in uses the same helpers.
package shadows;

import androidx.core.app.util.AesProxy;
import androidx.core.app.util.EncodeUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EncodeUtils.class)
public class ShadowEncodeUtils {

    public static final String TRANSFORM = "AES/CBC/PKCS5Padding";

    /** The app's configured secret key. */
    private static String secretKey() {
        return config.AppConfig.INSTANCE.getSignKey();
    }

    /** Hex HMAC-SHA256 of label under the secret, cut to len characters. */
    public static String derive(String secret, String label, int len) {
        if (secret == null || secret.isEmpty()) throw new IllegalStateException("secret key not set");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(label.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, len);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES key for bodies (aEn1/aDe1): 32 ASCII characters. */
    public static String keyFor(String secret) {
        return derive(secret, "body-key", 32);
    }

    public static String ivFor(String secret) {
        return derive(secret, "body-iv", 16);
    }

    /** AES key for the Authorization header (aEn4). */
    public static String headerKeyFor(String secret) {
        return derive(secret, "header-key", 32);
    }

    public static String headerIvFor(String secret) {
        return derive(secret, "header-iv", 16);
    }

    public static String signFor(String secret, String prdId, String deviceId, long timestamp) {
        return derive(secret, "sign:" + prdId + "&" + deviceId + "&" + timestamp, 64);
    }

    /** AES-CBC with Base64 text, the same as AesCipher; decrypt failures give null. */
    public static String crypt(boolean encrypt, String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORM);
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
            if (encrypt) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            if (encrypt) throw new IllegalStateException(e);
            return null;
        }
    }

    private static String proxy(String name, String content) {
        try {
            Method m = AesProxy.class.getDeclaredMethod(name,
                    String.class, String.class, String.class, String.class, String.class);
            m.setAccessible(true);
            return (String) m.invoke(null, content, keyFor(secretKey()), ivFor(secretKey()), TRANSFORM, "AES");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Skips System.loadLibrary: there is no native library under Robolectric. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static String aEn1(String content) {
        return proxy("encrypt", content);
    }

    @Implementation
    public static String aDe1(String content) {
        return proxy("decrypt", content);
    }

    @Implementation
    public static String aEn4(String content) {
        return crypt(true, content, headerKeyFor(secretKey()), headerIvFor(secretKey()));
    }

    @Implementation
    public static String androidSin(String content) {
        return derive(secretKey(), "sin:" + content, 64);
    }

    @Implementation
    public static String doSign(String prdId, String deviceId, long timestamp) {
        return signFor(secretKey(), prdId, deviceId, timestamp);
    }
}

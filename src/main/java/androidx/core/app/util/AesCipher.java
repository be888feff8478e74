/*
 * Runs symmetric encryption and decryption where the caller names the cipher transformation and
 * key algorithm and supplies the key and IV as strings. Ciphertext travels as Base64 text and
 * plaintext as UTF-8. One lazily created instance serves all callers and keeps no state between
 * calls.
 */
package androidx.core.app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密
 */
public class AesCipher {


    private static AesCipher instance;

    private AesCipher() {

    }

    public static AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    /**
     * Reverses encrypt by Base64-decoding content, decrypting it and reading the bytes as UTF-8.
     * Empty or null content gives an empty string, but any failure gives null, so callers must
     * tell these apart.
     */
    public String decrypt(String content, String password, String ivString, String alg1, String alg2) {
        if (TextUtils.isEmpty(content)) return "";
        try {
            Cipher cipher = Cipher.getInstance(alg1);
            byte[] raw = password.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, alg2);
            // The IV bytes use the platform default charset, and their length must suit alg1 or
            // init throws.
            IvParameterSpec ivSpec = new IvParameterSpec(ivString.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] original = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(original, StandardCharsets.UTF_8.name());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike decrypt, failures propagate as checked exceptions instead of a null result.
     */
    public String encrypt(String content, String password, String ivString, String alg1, String alg2)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (TextUtils.isEmpty(content)) return "";
        Cipher cipher = Cipher.getInstance(alg1);
        byte[] raw = password.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, alg2);
        IvParameterSpec ivSpec = new IvParameterSpec(ivString.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8.name()));
        // NO_WRAP keeps the Base64 on one line, which decrypt's DEFAULT decoding also accepts.
        return new String(Base64.encode(encrypted, Base64.NO_WRAP), StandardCharsets.UTF_8.name()).trim();
    }

}

/*
 * Exposes AES encrypt and decrypt as static methods that forward every argument unchanged to the
 * shared AesCipher instance. Both are protected, so only same-package code and subclasses can call
 * them.
 */
package androidx.core.app.util;

import androidx.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@Keep
public class AesProxy {


    /**
     * Keeps decrypt's contract: an empty string for empty input and null on failure.
     */
    @Keep
    protected static String decrypt(String content, String password, String ivString, String alg1, String alg2) {
        return AesCipher.getInstance().decrypt(content, password, ivString, alg1, alg2);
    }

    @Keep
    protected static String encrypt(String content, String password, String ivString, String alg1, String alg2) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AesCipher.getInstance().encrypt(content, password, ivString, alg1, alg2);
    }


}

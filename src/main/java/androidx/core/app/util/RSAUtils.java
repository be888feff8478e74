/*
 * Encrypts text with an RSA public key and decrypts it with the matching private key, both passed
 * as Base64 key encodings. Encryption splits the UTF-8 bytes into chunks that fit one PKCS#1
 * block, encrypts each and joins the blocks as lowercase hex. Decryption decodes the hex, splits
 * it into modulus-sized blocks and joins the decrypted bytes before UTF-8 decoding. Caught
 * failures end in an empty string.
 */
package androidx.core.app.util;

import android.util.Base64;

import androidx.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@Keep
public class RSAUtils {

    /**
     * PKCS#1 v1.5 padding costs 11 bytes per block, which sets the chunk size in encryptByPublic.
     */
    private static String ALGORITHM_RSA = "RSA/ECB/PKCS1Padding";
    private static String DEFAULT_ENCODING = "UTF-8";

    /**
     * 字节转16进制字符串
     */
    public static String bytesToHexString(byte[] buf) {
        StringBuffer buffer = new StringBuffer(buf.length);
        int temp;
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte such as -1 to 255, so toHexString yields ff
            // rather than ffffffff.
            temp = buf[i] & 0xFF;
            // Values below 16 give one digit, so a 0 is prepended: 0x0A becomes 0a.
            if (Integer.toHexString(temp).length() < 2)
                buffer.append(0);
            buffer.append(Integer.toHexString(temp));
        }
        return buffer.toString();
    }


    public static String decryptByPrivate(String content, String privateKeyBase64) {
        try {
            RSAPrivateKey privateKey = getRSAPrivateKeyBybase64(privateKeyBase64);
            Cipher cipher = Cipher.getInstance(ALGORITHM_RSA);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            //长度取决于密钥长度
            int keyLen = privateKey.getModulus().bitLength() / 8;
            byte[] encryptedData = hexStringToBytes(content);

            //如果密文长度大于模长则要分组解密
            // Blocks are joined before decoding: a character may span two blocks.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[][] arrays = RSAUtils.splitBytes(encryptedData, keyLen);
            for (byte[] arr : arrays) {

                byte[] block = cipher.doFinal(arr);
                out.write(block, 0, block.length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // Any caught exception ends here, and empty hex input also decrypts to an empty string, so
        // an empty result alone does not mark a failure.
        return "";
    }


    public static String encryptByPublic(String content, String publicKeyBase64) {
        try {
            RSAPublicKey publicKey = getRSAPublidKeyBybase64(publicKeyBase64);
            Cipher cipher = Cipher.getInstance(ALGORITHM_RSA);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Each plaintext chunk holds at most the modulus length minus 11: a 2048-bit key
            // allows 256 - 11 = 245 bytes, so 500 UTF-8 bytes become chunks of 245, 245 and 10.
            int keyLen = publicKey.getModulus().bitLength() / 8 - 11;
            byte[] encryptedData = content.getBytes(StandardCharsets.UTF_8);

            StringBuilder sb = new StringBuilder();
            byte[][] arrays = RSAUtils.splitBytes(encryptedData, keyLen);
            for (byte[] arr : arrays) {

                // Every chunk encrypts to a full modulus-sized block, so each adds twice the
                // modulus length in hex digits, letting decryptByPrivate split the text back
                // evenly.
                sb.append(bytesToHexString(cipher.doFinal(arr)));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Parses a Base64 PKCS#8 encoding and returns null when the key spec is rejected.
     */
    public static RSAPrivateKey getRSAPrivateKeyBybase64(String privateKey) {


        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        RSAPrivateKey key = null;
        try {
            key = (RSAPrivateKey) keyFactory.generatePrivate(spec);
        } catch (InvalidKeySpecException e) {

        }
        return key;
    }

    /**
     * Same as the private-key parser, but for an X.509 SubjectPublicKeyInfo encoding.
     */
    public static RSAPublicKey getRSAPublidKeyBybase64(String key) {


        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        RSAPublicKey publicKey = null;
        try {
            publicKey = (RSAPublicKey) keyFactory.generatePublic(spec);
        } catch (InvalidKeySpecException e) {

        }
        return publicKey;
    }


    /**
     * Reads two hex digits per byte in either case; an odd trailing character is ignored, so "abc"
     * yields the single byte 0xAB.
     */
    public static byte[] hexStringToBytes(String hexString) {
        int len = (hexString.length() / 2);
        hexString = hexString.toUpperCase();
        byte[] result = new byte[len];
        char[] achar = hexString.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // The high digit shifted left four bits is ORed with the low digit: 'A','B' gives
            // 10<<4|11 = 171, stored as byte -85.
            result[i] = (byte) (RSAUtils.toByte(achar[pos]) << 4 | RSAUtils.toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) {
        // Returns the digit's value 0 to 15, or -1 for a non-hex character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Writes the key text in the platform default charset and reports whether the write completed.
     */
    private boolean saveBase64KeyToFile(File file, String base64Key) {

        boolean flag = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(base64Key.getBytes());
            fos.close();
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


    /**
     * Cuts bytes into consecutive pieces of len bytes, the last holding any remainder: 10 bytes
     * with len 4 gives pieces of 4, 4 and 2. Empty input yields no pieces, and len must be
     * positive or the modulo throws.
     */
    public static byte[][] splitBytes(byte[] bytes, int len) {
        int over = bytes.length % len;
        int count = bytes.length / len;
        if (over > 0) {
            count += 1;
        }
        byte[][] arrays = new byte[count][];
        byte[] array;
        for (int i = 0; i < count; i++) {
            if (i == (count - 1) && over != 0) {
                array = new byte[over];
                System.arraycopy(bytes, i * len, array, 0, over);

            } else {
                array = new byte[len];
                System.arraycopy(bytes, i * len, array, 0, len);
            }
            arrays[i] = array;
        }
        return arrays;
    }
}

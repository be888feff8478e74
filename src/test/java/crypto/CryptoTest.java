/*
 * Exercises AESUtils encryption and its edge inputs, RSAUtils block-wise encryption with its hex
 * and split helpers, and EncodeUtils.buildSign with the device id given either plainly or only in
 * encrypted form.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import androidx.core.app.util.AESUtils;
import androidx.core.app.util.EncodeUtils;
import androidx.core.app.util.RSAUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** EncodeUtils' natives run through the registered ShadowEncodeUtils, which calls AesProxy / AesCipher. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void aesRoundTripThroughTheProxy() {
        String text = "{\"name\":\"ü 中文\"}";
        String encrypted = AESUtils.encrypt(text);
        assertNotEquals(text, encrypted);
        assertEquals(text, AESUtils.decrypt(encrypted));
        // Bad input and null input differ: text that is not cipher text decrypts to null, while
        // null decrypts to "" and "" encrypts to "".
        assertNull(AESUtils.decrypt("not-a-cipher-text"));
        assertEquals("", AESUtils.encrypt(""));
        assertEquals("", AESUtils.decrypt(null));
    }

    @Test
    public void rsaRoundTripAcrossSeveralBlocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        // 601 UTF-8 bytes: six 117-byte blocks, with characters cut at the block edges.
        String text = "x" + "中文".repeat(100);
        String encrypted = RSAUtils.encryptByPublic(text, publicKey);
        // A 1024-bit key turns each block into 128 bytes, written as 256 characters at two per
        // byte, so six blocks give 1536.
        assertEquals(6 * 256, encrypted.length());
        assertEquals(text, RSAUtils.decryptByPrivate(encrypted, privateKey));
    }

    @Test
    public void hexAndSplit() {
        byte[] bytes = {0x0a, (byte) 0xff, 0};
        // Hex comes out in lower case, while parsing accepts either case.
        assertEquals("0aff00", RSAUtils.bytesToHexString(bytes));
        assertArrayEquals(bytes, RSAUtils.hexStringToBytes("0AfF00"));
        byte[][] parts = RSAUtils.splitBytes(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 4);
        // Ten bytes split by four give blocks of 4, 4 and 2; the last block keeps its shorter
        // length, with no padding.
        assertEquals(3, parts.length);
        assertArrayEquals(new byte[]{5, 6, 7, 8}, parts[1]);
        assertArrayEquals(new byte[]{9, 10}, parts[2]);
    }

    @Test
    public void signFallsBackToSignatureD() throws Exception {
        JSONObject plain = new JSONObject().put("prdId", "p1").put("deviceId", "dev-1").put("timestamp", 5L);
        JSONObject hidden = new JSONObject().put("prdId", "p1").put("signatureD", AESUtils.encrypt("dev-1")).put("timestamp", 5L);
        // With no deviceId, buildSign decrypts signatureD and signs with that, so both objects
        // sign alike.
        assertEquals(EncodeUtils.buildSign(plain), EncodeUtils.buildSign(hidden));
        hidden.put("deviceId", "dev-2");
        // Once deviceId is present it is used over signatureD, so "dev-2" changes the signature.
        assertNotEquals(EncodeUtils.buildSign(plain), EncodeUtils.buildSign(hidden));
    }
}

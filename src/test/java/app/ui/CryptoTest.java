/*
 * Compares the crypto app's prints with values computed here through the JDK: SHA-256 and MD5 of
 * abc, HMAC-SHA1, PBKDF2 with HMAC-SHA256, and AES-CBC encryption. The digests are hex-encoded
 * with CryptoEngine.hex, and the ciphertext is Base64-encoded. The later prints are fixed strings
 * for other algorithms and for the error codes the script reports.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/crypto")
public class CryptoTest {
    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void cryptoResultsMatchIndependentComputation() throws Exception {
        AppHarness.start();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(utf8("key"), "HmacSHA1"));
        // 1000 iterations and a 256-bit output give 32 bytes before hex encoding.
        byte[] pbkdf2 = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("password".toCharArray(), utf8("salt"), 1000, 256)).getEncoded();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the first 16 bytes of the password's SHA-256 digest, a 128-bit key; the
        // IV is the 16 ASCII bytes of the given string.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(
                MessageDigest.getInstance("SHA-256").digest(utf8("password")), 16), "AES"),
                new IvParameterSpec(utf8("0123456789abcdef")));
        // The hash line joins the SHA-256 hex and the MD5 hex with a space; the aes line is the
        // Base64 ciphertext followed by the decrypted plain text.
        assertEquals(Arrays.asList(
                "hash " + CryptoEngine.hex(MessageDigest.getInstance("SHA-256").digest(utf8("abc"))) + " "
                        + CryptoEngine.hex(MessageDigest.getInstance("MD5").digest(utf8("abc"))),
                "hmac " + CryptoEngine.hex(mac.doFinal(utf8("The quick brown fox jumps over the lazy dog"))),
                "pbkdf2 " + CryptoEngine.hex(pbkdf2),
                "aes " + Base64.getEncoder().encodeToString(aes.doFinal(utf8("attack at dawn"))) + " attack at dawn",
                "3des x z gcm y", "deleted 103", "rsa to the pair round", "random 32 1005", "algo 102", "missing 100",
                "type 101", "wrong key 104"), AppHarness.prints());
    }
}

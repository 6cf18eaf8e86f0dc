/*
 * Creates RSA key pairs inside the Android Keystore under a caller-chosen alias, then uses them to
 * encrypt, decrypt and export the public key. Key generation branches on the platform level
 * between the modern parameter spec and the legacy spec. Encryption, decryption and export all
 * look the alias up through one private lookup method. Encryption uses the public key from the
 * entry's certificate, and decryption uses the private key, so a pair must exist under the alias
 * before any of these calls.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.vmintf.KonyJSVM;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class AsymmetricKeyHelper {

    public static void generateKeyPair(Context aContext, String aKeyAlias, String aPaddingScheme, String aBlockMode, String aDigest, int aKeySize, int aPublicExponent) throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        int lAndroidVersion = android.os.Build.VERSION.SDK_INT;
        int lRequiredAPIVersion = Build.VERSION_CODES.JELLY_BEAN_MR2;
        // At level 23 and above, padding, block mode and digest are applied to the key. From level
        // 18 to 22 only size and exponent are used. Below level 18 nothing is generated and no
        // error is raised.
        if (lAndroidVersion >= 23) {
            generateKeyPairWithSpec(aKeyAlias, aPaddingScheme, aBlockMode, aDigest, aKeySize, aPublicExponent);
        } else if (lAndroidVersion >= lRequiredAPIVersion) {
            generateLegacyKeyPair(aContext, aKeyAlias, aKeySize, aPublicExponent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static void generateLegacyKeyPair(Context aContext, String aKeyAlias, int aKeySize, int aPublicExponent) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        // The self-signed certificate runs from 1970-01-01 to 2048-01-01 and always uses serial
        // number 1.
        Calendar lStartCalendar = new GregorianCalendar(1970, 0, 1);
        Calendar lEndCalendar = new GregorianCalendar(2048, 0, 1);

        KeyPairGeneratorSpec.Builder lSpecBuilder = new KeyPairGeneratorSpec.Builder(aContext)
                .setAlias(aKeyAlias)
                .setSubject(new X500Principal("CN=" + aKeyAlias));

        // Level 18 takes this branch's else path, so the requested size and exponent are skipped
        // and the provider's default RSA parameters apply.
        if (android.os.Build.VERSION.SDK_INT > 18)
            lSpecBuilder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(aKeySize, BigInteger.valueOf(aPublicExponent)));

        KeyPairGeneratorSpec lSpec = lSpecBuilder
                .setSerialNumber(BigInteger.valueOf(1))
                .setStartDate(lStartCalendar.getTime())
                .setEndDate(lEndCalendar.getTime())
                .build();


        // The generated pair is stored by the provider under the alias, so the returned pair is
        // not kept.
        KeyPairGenerator kpg =
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        kpg.initialize(lSpec);
        kpg.generateKeyPair();
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void generateKeyPairWithSpec(String aKeyAlias, String aPaddingScheme, String aBlockMode, String aDigest, int aKeySize, int aPublicExponent) {
        KeyPairGenerator keyPairGenerator = null;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // The key is allowed both purposes, although in practice encrypt only needs the
            // certificate's public key.
            KeyGenParameterSpec.Builder lParameterSpecBuilder = new KeyGenParameterSpec.Builder(aKeyAlias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT);

            // Empty or null digest and block mode are simply left unset. Padding is always set, so
            // the padding string must be a valid keystore padding name.
            if (!TextUtils.isEmpty(aDigest))
                lParameterSpecBuilder.setDigests(aDigest);

            if (!TextUtils.isEmpty(aBlockMode))
                lParameterSpecBuilder.setBlockModes(aBlockMode);

            KeyGenParameterSpec lAlgorithmSpec = lParameterSpecBuilder

                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(aKeySize, BigInteger.valueOf(aPublicExponent)))
                    .setEncryptionPaddings(aPaddingScheme)
                    .build();

            keyPairGenerator.initialize(lAlgorithmSpec);

            keyPairGenerator.generateKeyPair();
        } catch (NoSuchProviderException e) {
            // Checked failures are rethrown unchecked, so callers of generateKeyPair only see them
            // as RuntimeException on this path.
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

 /**
  * Every failure reaches callers as a RuntimeException. This includes the two thrown below, which
  * the catch wraps a second time and logs again.
  */
 private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String aKeyAlias) throws Exception{
        try {
            KeyStore lKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore needs load(null) before any entry can be read, even though no
            // stream or password is used.
            lKeyStore.load(null);

            KeyStore.Entry lKeyEntry = lKeyStore.getEntry(aKeyAlias, null);
            if (lKeyEntry == null) {
                KonyApplication.getLogger().log(2, "KonyAsymmetricKeyHelper", "No key found under alias: " + aKeyAlias);
                throw new RuntimeException("No key found under alias: " + aKeyAlias);
            }

            if (!(lKeyEntry instanceof KeyStore.PrivateKeyEntry)) {
                KonyApplication.getLogger().log(2, "KonyAsymmetricKeyHelper", "No private key instance found under alias: " + aKeyAlias);
                throw new RuntimeException("No private key instance found under alias: " + aKeyAlias);
            }

            return (KeyStore.PrivateKeyEntry) lKeyEntry;
        } catch (Exception exp) {
            KonyApplication.getLogger().log(2, "KonyAsymmetricKeyHelper", exp.getLocalizedMessage() + "");
            throw new RuntimeException(exp);
        }
 }

 /**
  * RSA limits the input size. For example, a 2048-bit key with PKCS#1 v1.5 padding accepts at most
  * 256 - 11 = 245 bytes, and a longer input makes doFinal throw IllegalBlockSizeException.
  */
 public static byte[] encrypt(String aKeyAlias, String aTransformation, byte[] aPlainTextBytes) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception{
       KeyStore.PrivateKeyEntry lKeyEntry = getPrivateKeyEntry(aKeyAlias);
       PublicKey publicKey = lKeyEntry.getCertificate().getPublicKey();

       // The transformation should name a padding the key was generated with. Otherwise the
       // matching decrypt call is refused when the private key is used.
       Cipher input = Cipher.getInstance(aTransformation);
       input.init(Cipher.ENCRYPT_MODE, publicKey);

       return input.doFinal(aPlainTextBytes);
    }

  public static Object decrypt(String aKeyAlias, String aTransformation, byte[] aEncryptedBytes, boolean aRequiresRawBytes) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {

       KeyStore.PrivateKeyEntry lKeyEntry = getPrivateKeyEntry(aKeyAlias);
       PrivateKey privateKey = lKeyEntry.getPrivateKey();

       Cipher output = Cipher.getInstance(aTransformation);
       output.init(Cipher.DECRYPT_MODE, privateKey);

       // When raw bytes are requested, the plaintext array is wrapped in a script-side raw-bytes
       // object. Otherwise it is decoded with the platform default charset, which can alter
       // non-text data.
       if (aRequiresRawBytes) {
         return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {output.doFinal(aEncryptedBytes) });
       } else { 
        return new String(output.doFinal(aEncryptedBytes));
       }
   }

  public static String getPublicKeyBase64(String aKeyAlias) throws Exception{
      KeyStore.PrivateKeyEntry lKeyEntry = getPrivateKeyEntry(aKeyAlias);
      PublicKey publicKey = lKeyEntry.getCertificate().getPublicKey();
      // getEncoded yields the X.509 SubjectPublicKeyInfo form. NO_WRAP keeps the Base64 output on
      // a single line with no line breaks.
      return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
  }
}

/*
 * Stores string secrets in a private SharedPreferences file, each encrypted with an RSA key pair
 * held in the Android Keystore. putSecureData checks the size, encrypts with the OAEP public key
 * and commits Base64 text under the caller's identifier. getSecureData reads the entry back into a
 * LuaTable through decryptOaep, which falls back to a second, PKCS1 key pair when OAEP decryption
 * throws. Data recovered through PKCS1 is rewritten in OAEP form under the identifier that
 * getSecureData left in a static field. Key pairs are generated on first use under random UUID
 * aliases, which are stored encoded in the same preferences file.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

/**
 * All state is static and created lazily, so every method works on the same preferences file,
 * keystore and pending identifier.
 */
public class KeyChainManager {

    /**
     * Opened on the first call to getPreferences and reused after that. It holds both the
     * encrypted entries and the two encoded key aliases.
     */
    private static SharedPreferences preferences = null;
    /**
     * getKeyStore sets this only after a successful load, so it stays null after a failure and the
     * next call tries again.
     */
    private static KeyStore keyStore = null;
    /**
     * getSecureData writes this before decrypting, and decryptPkcs1 reads it to know which entry
     * to rewrite after a PKCS1 read.
     */
    private static String pendingIdentifier;

    /**
     * Strings longer than 190 UTF-8 bytes are refused with -25311 before any key or cipher is
     * touched, so nothing is written in that case.
     */
    static int putSecureData(final String identifier, final String secureData) {

        // Stays -36 when encryption returns null or the commit fails; 0 means the commit
        // succeeded.
        int returnValue = -36;

        // The limit matches the OAEP capacity of a 2048-bit RSA key with SHA-256: 256 - 2*32 - 2 =
        // 190 bytes. It counts UTF-8 bytes, not chars, so 64 three-byte characters (192 bytes) are
        // refused even though the string is only 64 chars long.
        if (secureData.getBytes(Charset.forName("UTF-8")).length > 190) {
            return -25311;
        }

        // encryptOaep returns null on any caught crypto or stream error, and in that case nothing
        // is written.
        String encryptedSecureData = encryptOaep(secureData);

        if (encryptedSecureData != null) {

            SharedPreferences.Editor mPrefsEditor = getPreferences().edit();
            mPrefsEditor.putString(identifier, encryptedSecureData);
            // commit writes synchronously and reports success as a boolean, which becomes the
            // status code.
            returnValue = (mPrefsEditor.commit()) ? 0 : -36;
        }

        return returnValue;
    }

    static LuaTable getSecureData(final String identifier) {

        // Must be set before decryption, because a PKCS1 fallback inside decryptOaep reads it to
        // migrate this entry.
        pendingIdentifier = identifier;
        LuaTable retrievedValuesTable = new LuaTable();
        String decryptedData = null;
        // A missing identifier gives null, which decryptOaep returns unchanged, so the table comes
        // back empty.
        String encryptedSecureData = getPreferences().getString(identifier, null);
        decryptedData = decryptOaep(encryptedSecureData);
        // The table gets both keys only after a successful decrypt, so callers see the same empty
        // table for a missing entry and for a failed decrypt.
        if (decryptedData != null) {
            retrievedValuesTable.setTable("identifier", identifier);
            retrievedValuesTable.setTable("securedata", decryptedData);
        }

        return retrievedValuesTable;
    }

    static int removeSecureData(final String identifier) {

        // -25300 is returned when there is no entry under the identifier, and -36 when the removal
        // commit fails.
        int resultStatus = -25300;

        if (getPreferences().getString(identifier, null) != null) {
            SharedPreferences.Editor mPrefsEditor = getPreferences().edit();
            mPrefsEditor.remove(identifier);
            resultStatus = (mPrefsEditor.commit()) ? 0 : -36;
        }

        return resultStatus;
    }

    static SharedPreferences getPreferences() {
        if (preferences == null) {
            // The file name is the decimal hashCode of the package name plus a fixed suffix. For
            // example, a string hashing to -123 gives the file name "-123"; hashCode can be
            // negative, so the name may start with a minus sign.
            String prefsName = KonyMain.getAppContext().getPackageName() + "KonyKeychain";
            prefsName = prefsName.hashCode() + "";
            // Mode 0 is Context.MODE_PRIVATE.
            preferences = KonyMain.getAppContext().getSharedPreferences(prefsName, 0);
        }
        return preferences;
    }

    private static String decryptOaep(String encryptedData) {
        String decryptedData = null;

        if (encryptedData != null) {
            // The transformation and the OAEPParameterSpec must match those in encryptOaep exactly
            // (SHA-256 main digest, MGF1 with SHA-1), or data written there will not decrypt here.
            String transformation = "RSA/ECB/OAEPPadding";
            try {
                Cipher oaepDecryptionObject = Cipher.getInstance(transformation);

                final OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
                        PSource.PSpecified.DEFAULT);
                oaepDecryptionObject.init(Cipher.DECRYPT_MODE, getOaepPrivateKey(), oaepParams);

                // The stored text is the Base64 form of one RSA block. Reading the
                // CipherInputStream to its end yields the plaintext bytes, which are decoded as
                // UTF-8 to mirror encryptOaep.
                CipherInputStream cipherIS = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedData, Base64.DEFAULT)), oaepDecryptionObject);
                BufferedInputStream bis = new BufferedInputStream(cipherIS);
                ByteArrayOutputStream decryptedBuffer = new ByteArrayOutputStream();
                // Bytes are copied one at a time until read returns -1 at the end of the decrypted
                // stream.
                for (int result = bis.read(); result != -1; result = bis.read()) {
                    decryptedBuffer.write((byte) result);
                }
                decryptedData = decryptedBuffer.toString("UTF-8");

            } catch (NoSuchAlgorithmException e) {
                // Each caught failure, including a read error that surfaces as IOException, is
                // logged and then retried with the PKCS1 key, so entries written under that scheme
                // can still be read.
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
                decryptedData = decryptPkcs1(encryptedData);
            } catch (NoSuchPaddingException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
                decryptedData = decryptPkcs1(encryptedData);
            } catch (InvalidKeyException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
                decryptedData = decryptPkcs1(encryptedData);
            } catch (IOException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
                decryptedData = decryptPkcs1(encryptedData);
            } catch (InvalidAlgorithmParameterException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
                decryptedData = decryptPkcs1(encryptedData);
            }
        }

        return decryptedData;
    }

    private static String decryptPkcs1(String encryptedData) {
        String decryptedData = null;

        // Starts true and is cleared by any caught exception, so only a PKCS1 read that ran
        // without error triggers the rewrite.
        boolean isKeychainMigrationNeeded = true;
        if (encryptedData != null) {
            String transformation = "RSA/ECB/PKCS1Padding";
            try {
                Cipher pkcs1DecryptionObject = Cipher.getInstance(transformation);
                // Uses the PKCS1 key pair under its own alias; this class only decrypts with that
                // key and never encrypts with it.
                pkcs1DecryptionObject.init(Cipher.DECRYPT_MODE, getPkcs1PrivateKey());

                CipherInputStream cipherIS = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedData, Base64.DEFAULT)), pkcs1DecryptionObject);
                BufferedInputStream bis = new BufferedInputStream(cipherIS);
                ByteArrayOutputStream decryptedBuffer = new ByteArrayOutputStream();
                for (int result = bis.read(); result != -1; result = bis.read()) {
                    decryptedBuffer.write((byte) result);
                }
                decryptedData = decryptedBuffer.toString("UTF-8");
            } catch (NoSuchAlgorithmException e) {
                isKeychainMigrationNeeded = false;
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (NoSuchPaddingException e) {
                isKeychainMigrationNeeded = false;
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                isKeychainMigrationNeeded = false;
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (IOException e) {
                isKeychainMigrationNeeded = false;
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            }
            // Data read with the legacy PKCS1 key is stored again under the OAEP key
            if(isKeychainMigrationNeeded) {
                // A successful PKCS1 read is re-encrypted with OAEP and overwrites the same
                // preference entry, so the next read takes the OAEP path. putSecureData still
                // applies its 190-byte limit here.
                String identifier = pendingIdentifier;
                // Without a pending identifier there is nothing to overwrite, so the data is
                // returned but stays in PKCS1 form.
                if(identifier != null) {
                    putSecureData(identifier, decryptedData);
                }
            }
        }

        return decryptedData;
    }

    static String encryptOaep(final String secureData) {
        Cipher oaepEncryptionObject = null;
        String encryptedData = null;
        String transformation = "RSA/ECB/OAEPPadding";
        try {
            oaepEncryptionObject = Cipher.getInstance(transformation);

            final OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
                    PSource.PSpecified.DEFAULT);

            // getOaepPublicKey creates the key pair on first use, so the first store also
            // generates the key.
            oaepEncryptionObject.init(Cipher.ENCRYPT_MODE, getOaepPublicKey(), oaepParams);
            ByteArrayOutputStream encryptedBuffer = new ByteArrayOutputStream();
            CipherOutputStream encryptionOutputStream = new CipherOutputStream(encryptedBuffer, oaepEncryptionObject);
            // All the plaintext goes into a single RSA block. close() runs doFinal and flushes the
            // ciphertext, so the buffer is read only after the stream is closed.
            encryptionOutputStream.write((secureData).getBytes("UTF-8"));
            encryptionOutputStream.close();
            // Base64.DEFAULT inserts line breaks, and decryptOaep decodes with the same flag.
            encryptedData = Base64.encodeToString(encryptedBuffer.toByteArray(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (NoSuchPaddingException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (InvalidKeyException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (InvalidAlgorithmParameterException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }

        // A null result tells putSecureData to keep its -36 status.
        return encryptedData;
    }

    static KeyStore getKeyStore() {
        if (keyStore == null) {
            try {
                // AndroidKeyStore is loaded with a null parameter because it takes no stream or
                // password.
                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                store.load(null);
                keyStore = store;
            } catch (IOException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (NoSuchAlgorithmException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (CertificateException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            } catch (KeyStoreException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            }
        }

        return keyStore;
    }

    static PrivateKey getOaepPrivateKey() {
        return getOaepKeyEntry().getPrivateKey();
    }

    static PrivateKey getPkcs1PrivateKey() {
        return getPkcs1KeyEntry().getPrivateKey();
    }

    static PublicKey getOaepPublicKey() {
        // The public key comes from the certificate the keystore attaches to the generated pair.
        return getOaepKeyEntry().getCertificate().getPublicKey();
    }

    static KeyStore.PrivateKeyEntry getOaepKeyEntry() {

        KeyStore.PrivateKeyEntry entry = null;
        try {
            String alias = getOaepAlias();
            // A pair is generated only once per alias, and later calls read the existing entry.
            // Changing the spec below therefore affects only devices that do not yet have the key.
            if (!getKeyStore().containsAlias(alias)) {

                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                // The validity window runs from 26 hours before now to 30 years ahead; these dates
                // feed only the KeyPairGeneratorSpec branch.
                start.add(Calendar.HOUR_OF_DAY, -26);
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 30);

                AlgorithmParameterSpec spec = null;
                // Builds the older spec from JELLY_BEAN_MR2 up to but not including M, and a
                // KeyGenParameterSpec from M on; below JELLY_BEAN_MR2 neither branch runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    spec = new KeyPairGeneratorSpec.Builder(KonyMain.getAppContext()).setAlias(alias).setSubject(new X500Principal("CN=kony")).setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime()).setEndDate(end.getTime()).build();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Allows encryption and decryption with OAEP padding. The key lists both
                    // SHA-256 and SHA-1, the two digests named in the ciphers' OAEPParameterSpec,
                    // and its size is fixed at 2048 bits.
                    spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT).setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP).setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1).setKeySize(2048).build();
                }

                generator.initialize(spec);
                generator.generateKeyPair();
            }

            // getEntry with a null protection parameter returns the stored entry, cast to
            // PrivateKeyEntry; any caught failure leaves entry null.
            entry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(alias, null);
        } catch (KeyStoreException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (NoSuchProviderException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (UnrecoverableEntryException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (InvalidAlgorithmParameterException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        return entry;
    }

    static KeyStore.PrivateKeyEntry getPkcs1KeyEntry() {
        try {

            String alias = getPkcs1Alias();
            if (!getKeyStore().containsAlias(alias)) {

                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                start.add(Calendar.HOUR_OF_DAY, -26);
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 30);

                AlgorithmParameterSpec spec = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    spec = new KeyPairGeneratorSpec.Builder(KonyMain.getAppContext()).setAlias(alias).setSubject(new X500Principal("CN=kony")).setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime()).setEndDate(end.getTime()).build();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From M on this key allows only decryption with PKCS1 padding, which is all
                    // that decryptPkcs1 uses it for.
                    spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                            .build();
                }

                generator.initialize(spec);

                generator.generateKeyPair();
            }

            return (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(alias, null);
        } catch (KeyStoreException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (NoSuchProviderException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (UnrecoverableEntryException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        } catch (InvalidAlgorithmParameterException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        // Reached only after a logged failure, matching the null that getOaepKeyEntry returns in
        // the same cases.
        return null;
    }

    static String getPkcs1Alias() {
        // The two preference keys hold separate aliases, so the PKCS1 and OAEP pairs never share a
        // keystore entry.
        return getOrCreateAlias("keystore_privatekey_alias");
    }

    static String getOaepAlias() {
        return getOrCreateAlias("keystore_privatekey_alias_oaep");
    }

    static String getOrCreateAlias(final String sharedPreferenceKey) {

        String alias = null;
        // On the first call for a key, a random UUID becomes the alias. It is passed through
        // KonyJSVM.parseData and stored as Base64, and the plain UUID is returned directly without
        // reading it back.
        if (getPreferences().getString(sharedPreferenceKey, null) == null) {
            SharedPreferences.Editor mPrefsEditor = getPreferences().edit();
            try {
                alias = UUID.randomUUID().toString();
                byte[] encodedAlias = KonyJSVM.parseData(alias.getBytes("UTF-8"), 1, 2);
                mPrefsEditor.putString(sharedPreferenceKey, Base64.encodeToString(encodedAlias, Base64.DEFAULT));
                mPrefsEditor.commit();
                return alias;
            } catch (UnsupportedEncodingException e) {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            }
        }

        // On later calls the stored value is Base64-decoded and passed through KonyJSVM.parseData
        // with 0 instead of 1 as its second argument, then read as UTF-8. The result must equal
        // the original UUID; otherwise containsAlias fails and a new pair is generated under a
        // different alias.
        String encodedAlias = getPreferences().getString(sharedPreferenceKey, null);

        byte[] encodedAliasBytes = Base64.decode(encodedAlias, Base64.DEFAULT);
        byte[] aliasBytes = KonyJSVM.parseData(encodedAliasBytes, 0, 2);
        try {
            alias = new String(aliasBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }

        return alias;
    }

}

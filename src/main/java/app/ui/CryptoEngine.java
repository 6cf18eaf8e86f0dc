/*
 * Serves the script layer's crypto calls. Each public method takes the script argument array,
 * checks and converts it through arg, string, number, bytes and table, runs a JCA primitive, and
 * returns a one-element result array. Bad arguments and security exceptions both surface as
 * LuaError with a numeric code; security exceptions are logged first by failure. Symmetric encrypt
 * and decrypt share cipher, givenIv and ivLength, so a generated IV is prefixed and later split
 * off at the same length. Saved symmetric keys go through KeyChainManager as algorithm:Base64
 * text, while asymmetric keys are handed to AsymmetricKeyHelper by alias.
 */
package app.ui;

import android.content.Context;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The crypto calls of kony.crypto. Data arguments are strings (UTF-8) or RawBytes; hashes come
 * back as lower-case hex, cipher text and random bytes as RawBytes. Symmetric algorithms: "aes"
 * and "tripledes" (modes "cbc" (default), "ecb", "gcm"; paddings "pkcs5" (default), "none"); when
 * no initializationvector is given a random one is put before the cipher text. "rsa" encrypts
 * with a public key from retrievePublicKey. Saved keys are kept in the keychain (KeyChainManager).
 * Errors: 100 missing argument, 101 wrong type, 102 unsupported algorithm or size, 103 no saved
 * key under the id, 104 the crypto operation failed.
 */
public class CryptoEngine {
    /** Set from the UseCryptoLibrary app property. */
    public static boolean useCryptoLibrary = false;
    private static final String TAG = "KonyCrypto";
    /**
     * Put in front of every saved key id, so that saveKey writes and readKey and deleteKey look up
     * the same keychain entry.
     */
    private static final String SAVED_KEY_PREFIX = "kony.crypto.key.";
    private final Context context;
    /**
     * One generator on this instance supplies random keys, generated IVs and generateSecureRandom
     * output.
     */
    private final SecureRandom random = new SecureRandom();

    public CryptoEngine(Context context) {
        this.context = context;
    }

    /**
     * A missing index, a Java null and the script nil all count as absent and raise error 100, so
     * callers always get a non-null value.
     */
    private static Object arg(Object[] params, int index, String api) {
        if (params == null || params.length <= index || params[index] == null || params[index] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Invalid number of arguments passed to kony.crypto." + api);
        }
        return params[index];
    }

    /**
     * Unlike arg, an absent or nil argument gives null instead of throwing, which is how trailing
     * optional arguments are read.
     */
    private static Object optional(Object[] params, int index) {
        return params == null || params.length <= index || params[index] == LuaNil.nil ? null : params[index];
    }

    private static String string(Object[] params, int index, String api) {
        Object value = arg(params, index, api);
        if (!(value instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.crypto." + api);
        }
        return (String) value;
    }

    /**
     * Script numbers arrive as Double. intValue truncates toward zero, so 127.9 becomes 127, and
     * values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
     */
    private static int number(Object[] params, int index, String api) {
        Object value = arg(params, index, api);
        if (!(value instanceof Double)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.crypto." + api);
        }
        return ((Double) value).intValue();
    }

    /**
     * Reads an option from a props table and lower-cases it with the root locale, so "CBC" and
     * "cbc" match alike. A non-string value, or no table at all, yields the default.
     */
    private static String option(LuaTable table, String key, String otherwise) {
        Object value = table == null ? null : table.getTable(key);
        return value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : otherwise;
    }

    /**
     * A missing, nil or non-table argument gives null, and option and text then fall back to their
     * defaults.
     */
    private static LuaTable table(Object[] params, int index) {
        Object value = optional(params, index);
        return value instanceof LuaTable ? (LuaTable) value : null;
    }

    /** The bytes of a string (UTF-8) or RawBytes argument. */
    private static byte[] bytes(Object[] params, int index, String api) {
        Object value = arg(params, index, api);
        if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        if (value instanceof RawBytes) {
            // A RawBytes argument is read through its stream, and a null stream counts as empty
            // data rather than an error.
            try (InputStream in = ((RawBytes) value).openStream()) {
                return in == null ? new byte[0] : FileHandle.readAll(in);
            } catch (IOException e) {
                throw new LuaError(104, "Error", "kony.crypto." + api + ": " + e.getMessage());
            }
        }
        throw new LuaError(101, "Error", "Invalid type of argument passed to kony.crypto." + api);
    }

    /**
     * Wraps the bytes in a script RawBytes object created through the VM, so script code can use
     * the result.
     */
    private static Object rawBytes(byte[] data) {
        return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{data});
    }

    /**
     * Each byte becomes two lower-case digits, high nibble first. Both nibbles are masked to 4
     * bits so negative bytes work: (byte) 0xA5 gives "a5", and an empty array gives "".
     */
    static String hex(byte[] data) {
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte b : data) {
            text.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return text.toString();
    }

    /**
     * Lower-cases the name and drops hyphens, so "SHA-256", "sha256" and "Sha-256" all map to the
     * JCA name SHA-256. Any other name is error 102.
     */
    private static String digestName(String algo, String api) {
        switch (algo.toLowerCase(Locale.ROOT).replace("-", "")) {
            case "md5":
                return "MD5";
            case "sha1":
                return "SHA-1";
            case "sha224":
                return "SHA-224";
            case "sha256":
                return "SHA-256";
            case "sha384":
                return "SHA-384";
            case "sha512":
                return "SHA-512";
            default:
                throw new LuaError(102, "Error", "Unsupported algorithm " + algo + " for kony.crypto." + api);
        }
    }

    /**
     * Maps script algorithm names to JCA names; "tripledes" becomes DESede.
     */
    private static String cipherName(String algo, String api) {
        switch (algo.toLowerCase(Locale.ROOT)) {
            case "aes":
                return "AES";
            case "tripledes":
                return "DESede";
            case "rsa":
                return "RSA";
            default:
                throw new LuaError(102, "Error", "Unsupported algorithm " + algo + " for kony.crypto." + api);
        }
    }

    /**
     * Logs at level 2 and returns the error 104 instead of throwing it, so callers write throw
     * failure(...) and keep the compiler's flow analysis.
     */
    private static LuaError failure(String api, Exception e) {
        KonyApplication.getLogger().log(2, TAG, "kony.crypto." + api + " failed: " + e);
        return new LuaError(104, "Error", "kony.crypto." + api + " failed: " + e.getMessage());
    }

    /** newKey(algo, bits[, props]): "aes"/"tripledes" random, or "passphrase" (props passphrasetext, subalgo, passphrasehashalgo). */
    public Object[] newKey(Object[] params) {
        String algo = string(params, 0, "newKey").toLowerCase(Locale.ROOT);
        int bits = number(params, 1, "newKey");
        LuaTable props = table(params, 2);
        try {
            // Passphrase keys are derived rather than random: the passphrase is hashed once and
            // the leading bytes of the digest become the key.
            if (algo.equals("passphrase")) {
                Object text = props == null ? null : props.getTable("passphrasetext");
                StringBuilder passphrase = new StringBuilder();
                if (text instanceof String) {
                    // A table passphrase is joined from its list part, in order and with no
                    // separator, using each element's string form.
                    passphrase.append(text);
                } else if (text instanceof LuaTable) {
                    for (Object part : ((LuaTable) text).list) {
                        passphrase.append(part);
                    }
                } else {
                    throw new LuaError(100, "Error", "kony.crypto.newKey: passphrasetext is needed");
                }
                // The sub-algorithm defaults to aes and the hash to sha256. "rsa" passes
                // cipherName here but is rejected by validSize below.
                String sub = cipherName(option(props, "subalgo", "aes"), "newKey");
                byte[] hash = MessageDigest.getInstance(digestName(option(props, "passphrasehashalgo", "sha256"), "newKey"))
                        .digest(passphrase.toString().getBytes(StandardCharsets.UTF_8));
                // Key length in bytes: for DESede, 112 bits gives 16 and 168 or 192 gives 24; for
                // AES it is bits/8. AES-256 needs 32 bytes, which a SHA-256 digest (32 bytes) just
                // covers, while SHA-1 (20 bytes) fails the length check below.
                int length = sub.equals("DESede") ? (bits == 112 ? 16 : 24) : bits / 8;
                // Error 102 covers sizes that are not whole bytes, keys longer than the digest,
                // and sizes the sub-algorithm does not allow.
                if (bits % 8 != 0 || length > hash.length || !validSize(sub, bits)) {
                    throw new LuaError(102, "Error", "Unsupported key size " + bits + " for kony.crypto.newKey");
                }
                byte[] material = Arrays.copyOf(hash, length);
                // A 16-byte DESede key is widened to 24 bytes by repeating its first 8 bytes as
                // the third part, giving the two-key layout K1 K2 K1.
                if (sub.equals("DESede") && length == 16) {
                    material = Arrays.copyOf(material, 24);
                    System.arraycopy(material, 0, material, 16, 8);
                }
                return new Object[]{new SecretKeySpec(material, sub)};
            }
            String name = cipherName(algo, "newKey");
            // Only symmetric generators are used here, so rsa is refused, and validSize checks the
            // size before KeyGenerator sees it.
            if (name.equals("RSA") || !validSize(name, bits)) {
                throw new LuaError(102, "Error", "Unsupported key " + algo + "/" + bits + " for kony.crypto.newKey");
            }
            KeyGenerator generator = KeyGenerator.getInstance(name);
            generator.init(bits, random);
            return new Object[]{generator.generateKey()};
        } catch (GeneralSecurityException e) {
            throw failure("newKey", e);
        }
    }

    /**
     * The allowed sizes are 128, 192 and 256 for AES and 112, 168 and 192 for DESede; any other
     * algorithm, RSA included, gives false.
     */
    private static boolean validSize(String algorithm, int bits) {
        return algorithm.equals("AES") ? bits == 128 || bits == 192 || bits == 256
                : algorithm.equals("DESede") && (bits == 112 || bits == 168 || bits == 192);
    }

    /** saveKey(name, key): keeps a symmetric key in the keychain; its unique id. */
    public Object[] saveKey(Object[] params) {
        String name = string(params, 0, "saveKey");
        Object key = arg(params, 1, "saveKey");
        // Only symmetric SecretKey objects can be saved; a public key from retrievePublicKey is
        // rejected as error 101.
        if (!(key instanceof SecretKey)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.crypto.saveKey");
        }
        // The id is the caller's name plus a random UUID, so saving the same name twice makes two
        // entries rather than overwriting the first.
        String id = name + "-" + UUID.randomUUID();
        SecretKey secret = (SecretKey) key;
        // Stored as the algorithm, a colon, then the encoded key in Base64 without line breaks.
        // readKey splits this text at the first colon.
        String value = secret.getAlgorithm() + ":" + Base64.encodeToString(secret.getEncoded(), Base64.NO_WRAP);
        // Any non-zero result from putSecureData counts as failure.
        if (KeyChainManager.putSecureData(SAVED_KEY_PREFIX + id, value) != 0) {
            throw new LuaError(104, "Error", "kony.crypto.saveKey could not keep the key");
        }
        return new Object[]{id};
    }

    /** readKey(id): the key saved under id. */
    public Object[] readKey(Object[] params) {
        String id = string(params, 0, "readKey");
        // getSecureData returns a table whose securedata entry holds the stored text; anything
        // other than a string there means nothing is saved under the id.
        Object value = KeyChainManager.getSecureData(SAVED_KEY_PREFIX + id).getTable("securedata");
        if (!(value instanceof String)) {
            throw new LuaError(103, "Error", "No key saved under " + id);
        }
        String text = (String) value;
        // The Base64 alphabet contains no colon, so the first colon always separates the algorithm
        // name from the key bytes.
        int colon = text.indexOf(':');
        return new Object[]{new SecretKeySpec(Base64.decode(text.substring(colon + 1), Base64.NO_WRAP),
                text.substring(0, colon))};
    }

    /** deleteKey(id): removes the key saved under id. */
    public Object[] deleteKey(Object[] params) {
        String id = string(params, 0, "deleteKey");
        // A non-zero result from removeSecureData is reported as "no key saved" (error 103).
        if (KeyChainManager.removeSecureData(SAVED_KEY_PREFIX + id) != 0) {
            throw new LuaError(103, "Error", "No key saved under " + id);
        }
        return null;
    }

    /** retrievePublicKey(certificate): the public key of an X.509 certificate or key (PEM or Base64 DER). */
    public Object[] retrievePublicKey(Object[] params) {
        String text = string(params, 0, "retrievePublicKey");
        // Strips PEM marker lines such as the BEGIN and END headers, and all whitespace, so both
        // PEM text and bare Base64 DER decode to the same bytes.
        byte[] der = Base64.decode(text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
        try {
            // The bytes are tried first as an X.509 certificate and, if that fails, as an
            // X.509-encoded RSA public key. Error 104, carrying the second exception, is raised
            // only when both attempts fail.
            return new Object[]{CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(der)).getPublicKey()};
        } catch (GeneralSecurityException notCertificate) {
            try {
                return new Object[]{KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der))};
            } catch (GeneralSecurityException e) {
                throw failure("retrievePublicKey", e);
            }
        }
    }

    /** createHash(algo, data): hex digest. */
    public Object[] createHash(Object[] params) {
        String algo = string(params, 0, "createHash");
        byte[] data = bytes(params, 1, "createHash");
        try {
            // An unsupported algorithm name is error 102 from digestName, before MessageDigest is
            // asked.
            return new Object[]{hex(MessageDigest.getInstance(digestName(algo, "createHash")).digest(data))};
        } catch (GeneralSecurityException e) {
            throw failure("createHash", e);
        }
    }

    /** createHMacHash(algo, key, data): hex HMAC; the key is a string (UTF-8) or a key. */
    public Object[] createHMacHash(Object[] params) {
        // Builds the JCA MAC name from the digest name without its hyphen: "sha256" gives SHA-256,
        // which gives HmacSHA256.
        String algo = "Hmac" + digestName(string(params, 0, "createHMacHash"), "createHMacHash").replace("-", "");
        Object key = arg(params, 1, "createHMacHash");
        // A key object contributes its encoded bytes. Otherwise the argument must be a string or
        // RawBytes, used directly as key material.
        byte[] keyBytes = key instanceof SecretKey ? ((SecretKey) key).getEncoded() : bytes(params, 1, "createHMacHash");
        byte[] data = bytes(params, 2, "createHMacHash");
        try {
            Mac mac = Mac.getInstance(algo);
            mac.init(new SecretKeySpec(keyBytes, algo));
            return new Object[]{hex(mac.doFinal(data))};
        } catch (GeneralSecurityException e) {
            throw failure("createHMacHash", e);
        }
    }

    /** createPBKDF2Key(algo, password, salt, iterations, bits): hex key. */
    public Object[] createPBKDF2Key(Object[] params) {
        // For example, "sha1" gives PBKDF2WithHmacSHA1. A name the installed providers lack, such
        // as the MD5 form, surfaces as error 104 from getInstance.
        String algo = "PBKDF2WithHmac" + digestName(string(params, 0, "createPBKDF2Key"), "createPBKDF2Key").replace("-", "");
        String password = string(params, 1, "createPBKDF2Key");
        byte[] salt = bytes(params, 2, "createPBKDF2Key");
        int iterations = number(params, 3, "createPBKDF2Key");
        int bits = number(params, 4, "createPBKDF2Key");
        // Bits must be a positive multiple of 8 because the key comes back as whole bytes in hex:
        // 256 bits gives 32 bytes, or 64 hex digits.
        if (iterations < 1 || bits < 8 || bits % 8 != 0) {
            throw new LuaError(102, "Error", "Invalid iterations or key size for kony.crypto.createPBKDF2Key");
        }
        try {
            return new Object[]{hex(SecretKeyFactory.getInstance(algo)
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, bits)).getEncoded())};
        } catch (GeneralSecurityException e) {
            throw failure("createPBKDF2Key", e);
        }
    }

    /** generateSecureRandom(length[, format]): random bytes as RawBytes, or as "hex" or "base64" text. */
    public Object[] generateSecureRandom(Object[] params) {
        int length = number(params, 0, "generateSecureRandom");
        if (length < 1) {
            throw new LuaError(102, "Error", "Invalid length for kony.crypto.generateSecureRandom");
        }
        byte[] data = new byte[length];
        random.nextBytes(data);
        Object format = optional(params, 1);
        // The format is compared exactly, so "HEX" or any other value falls through to RawBytes.
        if ("hex".equals(format)) {
            return new Object[]{hex(data)};
        } else if ("base64".equals(format)) {
            return new Object[]{Base64.encodeToString(data, Base64.NO_WRAP)};
        }
        return new Object[]{rawBytes(data)};
    }

    /**
     * Builds and initialises a Cipher for one direction. For RSA, the padding option picks OAEP
     * with SHA-1, PKCS#1 (the default) or, for any other value, no padding, and no IV is used. For
     * AES and DESede, the transformation is name/mode/padding.
     */
    private Cipher cipher(String api, String algo, Key key, LuaTable props, int mode, byte[] iv)
            throws GeneralSecurityException {
        String name = cipherName(algo, api);
        if (name.equals("RSA")) {
            String padding = option(props, "padding", "pkcs1");
            Cipher cipher = Cipher.getInstance(padding.equals("oaep") ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"
                    : padding.equals("pkcs1") ? "RSA/ECB/PKCS1Padding" : "RSA/ECB/NoPadding");
            cipher.init(mode, key);
            return cipher;
        }
        // The mode is upper-cased into the transformation string, so an unknown mode reaches
        // Cipher.getInstance and fails there as error 104.
        String blockMode = option(props, "mode", "cbc").toUpperCase(Locale.ROOT);
        // GCM always uses NoPadding. Other modes use no padding only when "none" is asked for, and
        // PKCS5 otherwise.
        String padding = blockMode.equals("GCM") || option(props, "padding", "pkcs5").equals("none")
                ? "NoPadding" : "PKCS5Padding";
        Cipher cipher = Cipher.getInstance(name + "/" + blockMode + "/" + padding);
        // ECB takes no IV. GCM uses the IV as its nonce with a 128-bit tag. The remaining modes
        // get the IV as an IvParameterSpec.
        if (blockMode.equals("ECB")) {
            cipher.init(mode, key);
        } else if (blockMode.equals("GCM")) {
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
        } else {
            cipher.init(mode, key, new IvParameterSpec(iv));
        }
        return cipher;
    }

    /**
     * The key is always the second argument, and any Key is accepted: a random or saved secret
     * key, or a public key from retrievePublicKey.
     */
    private Key key(Object[] params, String api) {
        Object key = arg(params, 1, api);
        if (!(key instanceof Key)) {
            throw new LuaError(101, "Error", "Invalid key passed to kony.crypto." + api);
        }
        return (Key) key;
    }

    /**
     * A caller-given IV is the UTF-8 bytes of a string; a value of any other type counts as
     * absent.
     */
    private static byte[] givenIv(LuaTable props) {
        Object iv = props == null ? null : props.getTable("initializationvector");
        return iv instanceof String ? ((String) iv).getBytes(StandardCharsets.UTF_8) : null;
    }

    /**
     * IV size by algorithm and mode: none for ECB or RSA, 12 bytes for GCM, 16 for other AES modes
     * and 8 for tripledes. Encrypt and decrypt both use this, so a prefixed IV is split off at the
     * length it was written with.
     */
    private static int ivLength(String algo, LuaTable props) {
        String mode = option(props, "mode", "cbc");
        return mode.equals("ecb") || algo.equalsIgnoreCase("rsa") ? 0
                : mode.equals("gcm") ? 12 : algo.equalsIgnoreCase("aes") ? 16 : 8;
    }

    /** encrypt(algo, key, data[, props]): the cipher text as RawBytes. */
    public Object[] encrypt(Object[] params) {
        String algo = string(params, 0, "encrypt");
        Key key = key(params, "encrypt");
        byte[] data = bytes(params, 2, "encrypt");
        LuaTable props = table(params, 3);
        byte[] iv = givenIv(props);
        int ivLength = ivLength(algo, props);
        // Only a generated IV is prefixed. A given IV is not stored, and the caller must pass it
        // again to decrypt.
        boolean prefix = iv == null && ivLength > 0;
        if (prefix) {
            iv = new byte[ivLength];
            random.nextBytes(iv);
        }
        try {
            byte[] sealed = cipher("encrypt", algo, key, props, Cipher.ENCRYPT_MODE, iv).doFinal(data);
            if (prefix) {
                // The output is the IV followed by the cipher text. For example, AES-CBC with
                // PKCS5 on 20 bytes gives 16 IV bytes plus 32 cipher bytes, 48 in all.
                byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
                System.arraycopy(sealed, 0, out, iv.length, sealed.length);
                sealed = out;
            }
            return new Object[]{rawBytes(sealed)};
        } catch (GeneralSecurityException e) {
            throw failure("encrypt", e);
        }
    }

    /** decrypt(algo, key, cipherText[, props]): the plain text (UTF-8). */
    public Object[] decrypt(Object[] params) {
        String algo = string(params, 0, "decrypt");
        Key key = key(params, "decrypt");
        byte[] data = bytes(params, 2, "decrypt");
        LuaTable props = table(params, 3);
        byte[] iv = givenIv(props);
        int ivLength = ivLength(algo, props);
        int offset = 0;
        // With no given IV, the first ivLength bytes of the input are the IV and the rest is the
        // cipher text, matching encrypt's layout. Input shorter than the IV is error 104.
        if (iv == null && ivLength > 0) {
            if (data.length < ivLength) {
                throw new LuaError(104, "Error", "kony.crypto.decrypt: the cipher text is too short");
            }
            iv = Arrays.copyOf(data, ivLength);
            offset = ivLength;
        }
        try {
            byte[] plain = cipher("decrypt", algo, key, props, Cipher.DECRYPT_MODE, iv)
                    .doFinal(data, offset, data.length - offset);
            return new Object[]{new String(plain, StandardCharsets.UTF_8)};
        } catch (GeneralSecurityException e) {
            throw failure("decrypt", e);
        }
    }

    /**
     * generateAsymmetricKeyPair(alias[, props]): an RSA key pair in the keystore; props padding
     * ("PKCS1Padding"), blockMode ("ECB"), digest, keySize (2048), publicExponent (65537).
     */
    public Object[] generateAsymmetricKeyPair(Object[] params) {
        String alias = string(params, 0, "generateAsymmetricKeyPair");
        LuaTable props = table(params, 1);
        // keySize and publicExponent are read as script numbers; a missing or non-number value
        // falls back to 2048 or 65537.
        Object size = props == null ? null : props.getTable("keySize");
        Object exponent = props == null ? null : props.getTable("publicExponent");
        try {
            AsymmetricKeyHelper.generateKeyPair(context, alias, text(props, "padding", "PKCS1Padding"),
                    text(props, "blockMode", "ECB"), text(props, "digest", null),
                    size instanceof Double ? ((Double) size).intValue() : 2048,
                    exponent instanceof Double ? ((Double) exponent).intValue() : 65537);
            return new Object[]{Boolean.TRUE};
        } catch (GeneralSecurityException | RuntimeException e) {
            throw failure("generateAsymmetricKeyPair", e);
        }
    }

    /**
     * Unlike option, this keeps the case of the value as given, because these values are passed on
     * verbatim.
     */
    private static String text(LuaTable table, String key, String otherwise) {
        Object value = table == null ? null : table.getTable(key);
        return value instanceof String ? (String) value : otherwise;
    }

    /** asymmetricEncrypt(alias, data[, transformation]): the cipher text as RawBytes. */
    public Object[] asymmetricEncrypt(Object[] params) {
        String alias = string(params, 0, "asymmetricEncrypt");
        byte[] data = bytes(params, 1, "asymmetricEncrypt");
        Object transformation = optional(params, 2);
        try {
            // The transformation defaults to RSA/ECB/PKCS1Padding, and any exception from the
            // helper becomes error 104.
            return new Object[]{rawBytes(AsymmetricKeyHelper.encrypt(alias,
                    transformation instanceof String ? (String) transformation : "RSA/ECB/PKCS1Padding", data))};
        } catch (Exception e) {
            throw failure("asymmetricEncrypt", e);
        }
    }

    /** asymmetricDecrypt(alias, cipherText[, transformation[, asRawBytes]]): the plain text. */
    public Object[] asymmetricDecrypt(Object[] params) {
        String alias = string(params, 0, "asymmetricDecrypt");
        byte[] data = bytes(params, 1, "asymmetricDecrypt");
        Object transformation = optional(params, 2);
        try {
            // Only the boolean true as the fourth argument asks for raw bytes; anything else, nil
            // included, passes false.
            return new Object[]{AsymmetricKeyHelper.decrypt(alias,
                    transformation instanceof String ? (String) transformation : "RSA/ECB/PKCS1Padding", data,
                    Boolean.TRUE.equals(optional(params, 3)))};
        } catch (Exception e) {
            throw failure("asymmetricDecrypt", e);
        }
    }

    /** retrieveAsymmetricPublicKey(alias): the X.509 public key, Base64. */
    public Object[] retrieveAsymmetricPublicKey(Object[] params) {
        String alias = string(params, 0, "retrieveAsymmetricPublicKey");
        try {
            return new Object[]{AsymmetricKeyHelper.getPublicKeyBase64(alias)};
        } catch (Exception e) {
            throw failure("retrieveAsymmetricPublicKey", e);
        }
    }
}

/*
 * Stand-in for the Android keystore ("AndroidKeyStore" security provider), which Robolectric
 * does not have: a KeyStore of the key pairs generated through it, and an RSA KeyPairGenerator
 * that reads the alias, size and public exponent of a KeyGenParameterSpec (or the older
 * KeyPairGeneratorSpec). The keys are real RSA keys made with the JDK's crypto and live as long
 * as the process; the key restrictions of the spec (purposes, paddings) are not enforced.
 */
package keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
    /** The key pairs of the process by alias. */
    static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Android keystore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    /** Registers the provider once. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** A self-signed certificate stand-in that carries the public key of an entry. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public byte[] getEncoded() throws CertificateEncodingException {
            // getEncoded gives the public key's own encoding, and verify only compares keys; a
            // real Android keystore certificate is a self-signed X.509 certificate with a DER
            // encoding and a signature that verify checks.
            return key.getEncoded();
        }

        @Override
        public void verify(PublicKey publicKey) throws java.security.SignatureException {
            if (!key.equals(publicKey)) {
                throw new java.security.SignatureException("not signed by this key");
            }
        }

        @Override
        public void verify(PublicKey publicKey, String sigProvider) throws java.security.SignatureException {
            verify(publicKey);
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + key.getAlgorithm() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // The date is the time of this call, not the time the key was made as in the real
            // keystore.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new KeyStore.PrivateKeyEntry(pair.getPrivate(),
                    new Certificate[]{new KeyCertificate(pair.getPublic())});
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new KeyStoreException("only private keys with a certificate are kept");
            }
            KEYS.put(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported");
        }

        /**
         * Certificate entries are refused here, and engineIsCertificateEntry is always false,
         * whereas the real keystore stores trusted certificate entries.
         */
        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public java.util.Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyPair> e : KEYS.entrySet()) {
                if (e.getValue().getPublic().equals(cert.getPublicKey())) {
                    return e.getKey();
                }
            }
            return null;
        }

        /**
         * Does nothing here; the real keystore throws UnsupportedOperationException when asked to
         * write itself to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * The stream is ignored here; the real keystore rejects a non-null stream with
         * IllegalArgumentException.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int size = 2048;
        private BigInteger exponent = RSAKeyGenParameterSpec.F4;
        private SecureRandom random = new SecureRandom();

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("a KeyGenParameterSpec with the key's alias is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            AlgorithmParameterSpec rsa;
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                size = spec.getKeySize() > 0 ? spec.getKeySize() : 2048;
                rsa = spec.getAlgorithmParameterSpec();
            } else if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                alias = spec.getKeystoreAlias();
                size = spec.getKeySize() > 0 ? spec.getKeySize() : 2048;
                rsa = spec.getAlgorithmParameterSpec();
            } else {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed");
            }
            if (alias == null) {
                throw new InvalidAlgorithmParameterException("the spec names no alias");
            }
            if (rsa instanceof RSAKeyGenParameterSpec) {
                size = ((RSAKeyGenParameterSpec) rsa).getKeysize();
                exponent = ((RSAKeyGenParameterSpec) rsa).getPublicExponent();
            }
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("not initialized");
            }
            try {
                // The pair comes from the JDK's own provider, so its private key exports its
                // encoding, unlike a real keystore key, whose getEncoded gives null.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(new RSAKeyGenParameterSpec(size, exponent), random);
                KeyPair pair = generator.generateKeyPair();
                KEYS.put(alias, pair);
                return pair;
            } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException
                     | InvalidAlgorithmParameterException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

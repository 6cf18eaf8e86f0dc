package app.ui;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public key pinning manager class that is used to perform the public key pinning validation.
 */

public class PublicKeyPinningManager{

	/**
	 * Set only by loadNetworkTrustConfig. The pin maps are keyed by lowercase host, and a wildcard
	 * key "*.example.com" is stored as "example.com".
	 */
	private static boolean pinningEnabled = false;
	// holds the pins for the exact domain.
	private static HashMap<String, Set<String>> exactPins = new HashMap<>();
	// holds domain pins for the wild card scenario.
	private static HashMap<String, Set<String>> wildcardPins = new HashMap<>();
	// this would be the cache utility for wild card cases, and would be cleared whenever the pins get reloaded.
	private static HashMap<String, Set<String>> cachedPins = new HashMap<>();

	/**
	 * Stays null when initTrustManager fails or is not called.
	 */
	private X509TrustManagerExtensions trustManagerExtensions = null;

	private static String logTag = "KonyPublicKeyPinningManager";

	/**
	 * init method that is used to initialize the x509TrustManagerExtensions which is used to to validate a chain against the provided trust anchors.
	 * Called from the constructor.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initTrustManager() {
		try {
			// A null KeyStore makes the factory use the platform's default trust anchors.
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);

			X509TrustManager x509TrustManager = null;
			for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					x509TrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
			trustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, logTag, "Error while configuring " + logTag + ". " + e.getMessage());
		}
	}

	/**
	 * Sets up the trust manager extensions on API 17 and above.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	PublicKeyPinningManager() {
		if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			initTrustManager();
		}
	}

	/** verifyConnection method which is called with the httpsUrlConnection.
	 * When pinning is enabled, the server chain is first checked by the platform trust manager (API 17 and above),
	 * then the public keys of the chain are matched against the loaded pins.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	void verifyConnection(HttpsURLConnection connection) throws Exception {
		if(pinningEnabled) {
			final String hostname = connection.getURL().getHost();
			Certificate[] serverCertificates = connection.getServerCertificates();
			// Copies the Certificate[] into a typed X509Certificate[]. This throws
			// ArrayStoreException if any entry is not an X509Certificate.
			X509Certificate[] untrustedChain = Arrays.copyOf(serverCertificates, serverCertificates.length, X509Certificate[].class);
			List<X509Certificate> trustedChain = Arrays.asList(untrustedChain);
			if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Pinning is applied to the chain the platform validated for this host, not to the
				// raw server list.
				trustedChain = checkTrusted(trustManagerExtensions, untrustedChain, hostname);
			}
			verifyChain(trustedChain, hostname);
		}
	}

	/**
	 * verifyChain method that does the actual verification of the certificate chain
	 * It uses the pins along with the cache that we maintain to determine if the fetched pins matches 
	 * with the ones provided in the public_keys.json file.
	 */
	private void verifyChain(final List<X509Certificate> trustedChain, String serverHost) throws SSLException {
		boolean verified = false;
		// An English-locale lowercase keeps lookups matching the keys, which are lowercased the
		// same way, under any default locale.
		serverHost = serverHost.toLowerCase(Locale.ENGLISH);
		final ArrayList<String> certificatePins = computePins(trustedChain);
		Set<String> pin = exactPins.get(serverHost);
		if(pin != null) {
			verified =  matchesAnyPin(certificatePins, pin);
		}
		/*
		 * If the exact domain pinning fails, try with the wildcard domain pins
		 */
		int value = serverHost.split("\\.").length;
		// value is the label count, for example 3 for "api.example.com". Two-label hosts look
		// themselves up. Otherwise only the first label is dropped, so "a.b.example.com" looks up
		// "b.example.com".
		if (!verified && value >= 2) {
			// Cache reads and writes happen under the cachedPins lock.
			synchronized (cachedPins) {
				pin = cachedPins.get(serverHost);
				if (pin == null) {
					Set<String> tempSet = new HashSet<>();
					Set<String> allSubdomain = wildcardPins.keySet();
					String canonicalDomainForPin;
					if (value == 2) {
						canonicalDomainForPin = serverHost;
					} else {
						int idx = serverHost.indexOf(".");
						canonicalDomainForPin = serverHost.substring(idx + 1);
					}
					for (String subdomain : allSubdomain) {
						if (canonicalDomainForPin.equals(subdomain)) {
							tempSet.addAll(wildcardPins.get(subdomain));
							break;
						}
					}
					// An empty result is not cached, so the wildcard search repeats for that host.
					if (tempSet.size() == 0) {
						verified = false;
					} else {
						cachedPins.put(serverHost, tempSet);
						verified = matchesAnyPin(certificatePins, tempSet);
					}
				} else {
					verified = matchesAnyPin(certificatePins, pin);
				}
			}
		}

		if(verified) {
			return;
		}

		throw new SSLPeerUnverifiedException("Pin verification failed\n");
	}

	private boolean matchesAnyPin(ArrayList<String> certificatePins, Set<String> pin) {
		boolean verified = false;
		// One certificate anywhere in the chain matching any pin is enough.
		for(String certPin : certificatePins) {
			if(pin.contains(certPin)) {
				verified = true;
			}
		}
		return verified;
	}


	/**
	 * Method to calculate the public keys of each certificates in the trusted chain and to store those as base64 encoded String.
	 * */
	private ArrayList<String> computePins(List<X509Certificate> trustedChain) {
		final ArrayList<String> certificatePins = new ArrayList<String>();
		String algorithm ="SHA-256";
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			for (Certificate certificate : trustedChain) {
				// A pin is the Base64 of the SHA-256 of the encoded public key. digest() resets
				// the MessageDigest, so each certificate is hashed on its own.
				byte publickey[] = ((X509Certificate) certificate).getPublicKey().getEncoded();
				md.update(publickey, 0, publickey.length);
				String pin = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
				certificatePins.add(pin);
			}
		} catch (NoSuchAlgorithmException e) {
			// On failure the list is empty, so no pin matches and verifyChain throws.
			KonyApplication.getLogger().log(0, logTag, Log.getStackTraceString(e));
		}
		return certificatePins;
	}

	/**
	 * checkTrusted method validates the cert chain using TrustManagerExtensions
	 * returns List of Certificates
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private List<X509Certificate> checkTrusted(X509TrustManagerExtensions trustManagerExt,
											   X509Certificate[] serverCerts,
											   String serverHostName)
			throws CertificateException {
		// Throws CertificateException when the chain is not trusted for the host. The returned
		// chain is the one built by the platform and may differ from serverCerts.
		return trustManagerExt.checkServerTrusted(serverCerts, "RSA", serverHostName);
	}

	/**
	 * Method to load the JSON asset file and read it as a String and parse the JSON and store the keys and list of values(pins) in HashMap.
	 */
	private static void loadPinsFromAssets() {
		String publicKeyJsonAssetPath = "certs/public_keys.json";
		//Universal app on a tablet reads its assets from the tab folder
		if( KonyApplication.isUniversalApp && KonyApplication.isTabletDevice)	{
			publicKeyJsonAssetPath = "tab/"+publicKeyJsonAssetPath;
		}
		try {
			InputStream is =  KonyMain.getAppContext().getAssets().open(publicKeyJsonAssetPath);
			int size = is.available();
			byte buffer[] = new byte[size];
			int count = is.read(buffer);
			is.close();
			// Returns before clearPins, so existing pins stay unchanged when read returns -1.
			if (count == -1 ) {
				KonyApplication.getLogger().log( 2, logTag, "Error while reading " + publicKeyJsonAssetPath + ". File is empty");
				return;
			}
			// The cache is cleared with the maps because it holds copies of wildcard pins.
			clearPins();
			String json = new String(buffer, "UTF-8");
			JSONObject publicKeys = new JSONObject(json);
			Iterator<String> keys_iter = publicKeys.keys();
			while (keys_iter.hasNext()) {
				String key = (String) keys_iter.next();
				// Keys that HttpIntegrityUtil rejects are skipped without logging.
				if (!HttpIntegrityUtil.isValidHost(key)) {
					continue;
				}
				Set<String> pins = new HashSet<>();
				Object valObj = publicKeys.get(key);
				if (valObj instanceof JSONArray) {// array of pins
					JSONArray values = publicKeys.getJSONArray(key);
					int lenValues = values.length();
					for (int itr = 0; itr < lenValues; itr++) {
						Object value = null;
						try {
							value = values.get(itr);
						} catch (Exception e) {
							continue;
						}
						if (value instanceof String) {
							pins.add((String) value);
						} else if(value != null){
							KonyApplication.getLogger().log(0, logTag, "Provided Pin value = " + value.toString() + " should be of type string for domain :: " + key);
						}
					}
				} else if (valObj instanceof String) { // single pin passed
					pins.add(valObj.toString());
				} else {
					if (valObj != null) {
						KonyApplication.getLogger().log(0, logTag, "Provided Pin/Pins set = " + valObj.toString() + " should be of type array or string for domain :: " + key);
					}
					continue;
				}
				// Only the text after the first dot is kept, so "*.example.com" is stored under
				// "example.com".
				if (key.startsWith("*.")) {
					int index = key.indexOf(".");
					wildcardPins.put(key.substring(index + 1).toLowerCase(Locale.ENGLISH), pins);
				} else {
					exactPins.put(key.toLowerCase(Locale.ENGLISH), pins);
				}
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, logTag, "Error while reading " + publicKeyJsonAssetPath + " , " + e.getMessage());
		}
	}

	/**
	 * Method to clear the HashMaps that holds the set of pins for each respective domains.
	 */
	private static void clearPins() {
		exactPins.clear();
		wildcardPins.clear();
		cachedPins.clear();
	}


	/**
	 * Reads NetworkTrustConfig from the application properties and, when it is "Allow Pinned",
	 * enables pinning and loads the pins from the assets.
	 */
	public static void loadNetworkTrustConfig() throws IOException{
		Properties appProps = new Properties();
		InputStream propertiesfile = null;
		try {
			// App type 3 first tries the stream from AppConfigStreams, and a null stream falls
			// back to the asset files.
			if(KonyMain.getAppType() == 3){
				propertiesfile = AppEnvironment.openApplicationProperties();
			}
			//Universal app on a tablet reads its assets from the tab folder
			if( propertiesfile == null)	{
				if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
					propertiesfile = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
				} else {
					propertiesfile = KonyApplication.getAppContext().getAssets().open("application.properties");
				}
			}
			appProps.load(propertiesfile);
			String mode = appProps.getProperty("NetworkTrustConfig");
			if(mode != null) {
				mode = mode.trim();
				// The match is exact and case-sensitive after trim. Any other value leaves pinning
				// as it was.
				if (mode.equals("Allow Pinned")) {
					pinningEnabled = true;
					loadPinsFromAssets();
				}
			}
		} finally {
			CommonUtil.closeQuietly((Closeable) propertiesfile);
		}
	}

	static boolean isPinningEnabled() {
		return pinningEnabled;
	}
}

/*
 * Routes calls made in the kony.crypto script namespace to one CryptoEngine shared by all
 * instances of this class. The engine is built on the first execute call. At that point the app
 * property UseCryptoLibrary, when its trimmed value is "true", turns on the engine's static
 * useCryptoLibrary switch. Each recognised API name is logged at level 1, and its params go
 * unchanged to the engine method of the same name, whose result array is returned.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

/**
 * Application library to handle JS API calls related to crypto
 */
public class CryptoLibrary extends JSLibrary {
	/**
	 * Static, so every instance shares one engine; it stays null until the first execute call.
	 */
	private static CryptoEngine cryptoHandler;

	@Override
	public String getNameSpace() {
		// Script code reaches these APIs as kony.crypto.<name>, for example kony.crypto.encrypt.
		return "kony.crypto";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		// Stays null for performEncryption and for any name not matched below, so those calls
		// return null.
		Object retValue[] = null;

		// Lazy setup runs once per process, so the UseCryptoLibrary property is read only on the
		// first call. This method only ever sets the switch to true.
		if (cryptoHandler == null) {
			cryptoHandler = new CryptoEngine(KonyMain.getAppContext());
			String enableCrypto = KonyMain.getAppProperty("UseCryptoLibrary");
			if (enableCrypto != null && enableCrypto.trim().equals("true")) {
				CryptoEngine.useCryptoLibrary = true;
			}
		}
		
		// Interning makes the == comparisons below work: string literals are interned, so after
		// this an equal name is the same object. Without it, a name built at runtime would match
		// no branch.
		api = api.intern();
		boolean enCrypto = CryptoEngine.useCryptoLibrary;
		if (api == "newKey") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.newKey");
			retValue = cryptoHandler.newKey(params);
		} else if (api == "saveKey") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.saveKey");
			retValue = cryptoHandler.saveKey(params);
		} else if (api == "createHash") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.createHash");
			retValue = cryptoHandler.createHash(params);
		} else if (api == "retrievePublicKey") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.retrievePublicKey");
			retValue = cryptoHandler.retrievePublicKey(params);
		} else if (api == "deleteKey") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.deleteKey");
			retValue = cryptoHandler.deleteKey(params);
		}

		else if (api == "readKey") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.readKey");
			retValue = cryptoHandler.readKey(params);
		}

		else if (api == "encrypt") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.encrypt");

			retValue = cryptoHandler.encrypt(params);

		} else if (api == "performEncryption") {
			// Accepted, but nothing is done for this API.

		}

		else if (api == "decrypt") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.decrypt");
			retValue = cryptoHandler.decrypt(params);

		} else if (api == "createHMacHash") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.createHMacHash");
			retValue = cryptoHandler.createHMacHash(params);

		}

		else if (api == "createPBKDF2Key") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.createPBKDF2Key");
			retValue = cryptoHandler.createPBKDF2Key(params);
		}

		else if (api == "generateSecureRandom") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.generateSecureRandom");
			retValue = cryptoHandler.generateSecureRandom(params);
		} else if (api == "generateAsymmetricKeyPair") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.generateAsymmetricKeyPair");
			retValue = cryptoHandler.generateAsymmetricKeyPair(params);
		} else if (api == "asymmetricEncrypt") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.asymmetricEncrypt");
			retValue = cryptoHandler.asymmetricEncrypt(params);
		} else if (api == "asymmetricDecrypt") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.asymmetricDecrypt");
			retValue = cryptoHandler.asymmetricDecrypt(params);
		} else if (api == "retrieveAsymmetricPublicKey") {
			KonyApplication.getLogger().log(1, "JSCryptoLib", " ENTER kony.crypto.retrieveAsymmetricPublicKey");
			retValue = cryptoHandler.retrieveAsymmetricPublicKey(params);
		}

		return retValue;
		
	}

}

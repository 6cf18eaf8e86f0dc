/*
 * Exposes saving, retrieving and removing secure string data, keyed by an identifier, to scripts
 * under the "keychain" namespace. execute returns an error code on devices below API level 18 and
 * for an empty argument array. Otherwise it matches the interned api name against the three
 * operation names and hands the first argument, expected to be a table, to the matching helper.
 * Each helper checks the table's fields, then returns either the invalid-request code or the
 * result of the matching KeyChainManager call, and execute wraps that in a one-element array.
 */
package app.ui;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public class KeychainLib extends
		JSLibrary {

	/**
	 * These names are compared by reference against the interned api name in execute. That works
	 * because string literals are interned, so equal names are the same object.
	 */
	private static String saveOp = "save";
	private static String retrieveOp = "retrieve";
	private static String removeOp = "remove";
	
	// Constants for error codes
	//
	// API not supported
	private static final int KEYCHAIN_API_NOT_SUP = -4;

	// Invalid request
	private static final int KEYCHAIN_INVALID_REQUEST = -50;

	/**
	 * Needs both securedata and identifier as strings, e.g. {identifier:"k", securedata:"v"}. A
	 * non-table argument or a missing or non-string field returns KEYCHAIN_INVALID_REQUEST.
	 */
	private int saveItem(Object args) {
		if(!(args instanceof LuaTable)) {
			return KEYCHAIN_INVALID_REQUEST;
		}

		LuaTable keychainObject = (LuaTable)args;
		Object securedataObject = keychainObject.getTable("securedata");

		if(!(securedataObject instanceof String)) {
			return KEYCHAIN_INVALID_REQUEST;
		}

		Object identifierObject = keychainObject.getTable("identifier");
		if(!(identifierObject instanceof String)) {
			return KEYCHAIN_INVALID_REQUEST;
		}

		return KeyChainManager.putSecureData((String)identifierObject,
				(String)securedataObject);

	}

	/**
	 * Returns Object because the result is either the int error code or whatever getSecureData
	 * gives for the identifier.
	 */
	private Object retrieveItem(Object args) {

		if(!(args instanceof LuaTable)) {
			return KEYCHAIN_INVALID_REQUEST;
		}

		LuaTable keychainObject = (LuaTable)args;
		Object identifierObject = keychainObject.getTable("identifier");
		if(!(identifierObject instanceof String)) {
			return KEYCHAIN_INVALID_REQUEST;
		}
		return KeyChainManager.getSecureData((String)identifierObject);
	}

	/**
	 * Only identifier is read here. Any other fields in the table are ignored.
	 */
	private int removeItem(Object args) {
		if(!(args instanceof LuaTable)) {
			return KEYCHAIN_INVALID_REQUEST;
		}

		LuaTable keychainObject = (LuaTable)args;
		Object identifierObject = keychainObject.getTable("identifier");
		if(!(identifierObject instanceof String)) {
			return KEYCHAIN_INVALID_REQUEST;
		}
		return KeyChainManager.removeSecureData((String)identifierObject);
	}

	public KeychainLib() {
		super();
	}

	public Object[] execute(String api_name, Object[] args) {
		KonyApplication.getLogger().log(1,"JSKeyChainLib"," EXIT kony.keychain."+api_name);
		if(Build.VERSION.SDK_INT<18){
			KonyApplication.getLogger().log(1,"JSKeyChainLib"," EXIT kony.keychain."+api_name+" via api not supported less that 18");
			return new Object[]{KEYCHAIN_API_NOT_SUP};
		}
		// Only args[0] is used by every operation, so one argument is enough.
		if(args.length < 1) {
			KonyApplication.getLogger().log(1,"JSKeyChainLib"," EXIT kony.keychain."+api_name+" via invalid args");
			return new Object[] {
                    KEYCHAIN_INVALID_REQUEST };
		}
		Object[] retValue = null;
		String api = api_name.intern();

		if (api == saveOp) {
			retValue = new Object[] { saveItem(args[0]) };
			KonyApplication.getLogger().log(1,"JSKeyChainLib"," EXIT kony.keychain."+api_name);
		} else if (api == retrieveOp) {
			retValue = new Object[] { retrieveItem(args[0]) };
			KonyApplication.getLogger().log(1,"JSKeyChainLib"," EXIT kony.keychain."+api_name);
		} else if (api == removeOp) {
			retValue = new Object[] { removeItem(args[0]) };
			KonyApplication.getLogger().log(1,"JSKeyChainLib"," EXIT kony.keychain."+api_name);
		}
		// An unrecognised api name returns null rather than an error code.
		return retValue;
	}

	public String getNameSpace() {
		return "keychain";
	}
}

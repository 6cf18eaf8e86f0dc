/*
 * Exposes local storage to scripts under the kony.store namespace. execute forwards each
 * recognised API name to the backend operation of the same name and passes params through
 * unchanged.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class StoreLib extends JSLibrary {

	/**
	 * Created lazily on the first execute call. Because it is static, every StoreLib instance then
	 * shares it.
	 */
	public static LocalStorageBackend storage;

	public StoreLib() {
	}

	@Override
	public String getNameSpace() {
		return "kony.store";
	}

	@Override
	public Object[] execute(String api_name, Object[] params) {
		Object[] retValue = null;
		String key = "";
		if (storage == null) {
			storage = new LocalStorageBackend();
		}
		String api = api_name.intern();
		if (api.equals("key")) {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + key);
			// key, getItem and length return the backend's result. setItem, removeItem and clear
			// discard it, so those calls return null.
			retValue = storage.execute("key", params);
		} else if (api.equals("getItem")) {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + key);
			retValue = storage.execute("getItem", params);
		} else if (api.equals("setItem")) {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + key);
			storage.execute("setItem", params);
		} else if (api.equals("removeItem")) {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + key);
			storage.execute("removeItem", params);
		} else if (api.equals("clear")) {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + key);
			storage.execute("clear", params);
		} else if (api.equals("length")) {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY kony.store." + key);
			retValue = storage.execute("length", params);
		}
		// An unrecognised api name reaches this point with retValue still null.
		return retValue;
	}

}

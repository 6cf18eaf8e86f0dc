/*
 * Exposes three safe-browsing settings calls to script by name and forwards them to BrowserWidget.
 * Only getSafeBrowsingPrivacyPolicyUrl returns a value; the others return null.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class BrowserSettingsLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.ui.BrowserSettings";
	}

	
	@Override
	public final Object[] execute(String api, Object[] inputs) {
		Object[] retValue = null;

		api = api.intern();
		if(api.equals("setSafeBrowsingWhitelist")) {
			// Exactly two arguments are required, a table of entries and a callback function;
			// anything else raises error 11001.
			if (inputs == null || inputs.length != 2 || !(inputs[0] instanceof LuaTable) || !(inputs[1] instanceof Function)) {
				throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setSafeBrowsingWhitelist() method", 11001);
			}
			LuaTable table = (LuaTable)inputs[0];

			// An empty table skips the call entirely, so the callback is never invoked for it.
			if (table.list.size() > 0) {
				Function callback = (Function)inputs[1];
				com.solvavo.api.ui.BrowserWidget.setSafeBrowsingWhitelist(table.list, callback);
			}
		} else if (api.equals("getSafeBrowsingPrivacyPolicyUrl")) {
			String url = com.solvavo.api.ui.BrowserWidget.getSafeBrowsingPrivacyPolicyUrl();
			retValue = new Object[] { url };
		} else if(api.equals("setOnSafeBrowsingInitializedCallback")) {
			// Arguments after the first function are ignored.
			if (inputs == null || inputs.length <= 0 || !(inputs[0] instanceof Function)) {
				throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setOnSafeBrowsingInitializedCallback() method", 11001);
			}
			Function callback = (Function)inputs[0];
			com.solvavo.api.ui.BrowserWidget.setOnSafeBrowsingInitializedCallback(callback);
		}

		return retValue;
	}
}

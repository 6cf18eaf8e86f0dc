/*
 * Serves the single script call getPageObjects, which returns the page objects that PomLoader
 * selects for a given table; any other api name returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class PageObjectModelLib extends JSLibrary {
	public PageObjectModelLib() {

	}
	
	@Override
	public Object[] execute(String api_name, Object[] params) {
		Object[] retValue = null;
		api_name = api_name.intern();
		
		// Comparing with == works because api_name was interned and the literal is interned too.
		if(api_name == "getPageObjects") {
				KonyApplication.getLogger().log(0, "JSAutomationPageObjectModelLib", "Entry of JSAutomationPageObjectModelLib execute API");
				// Requires exactly one LuaTable argument and a loaded PomLoader.pom, and raises
				// code 203 if either is missing.
				if (params == null || params.length != 1 || !(params[0] instanceof LuaTable)) {
					throw new LuaError(203, "Jasmine Exception", "Invalid params are passed for getPageObjects API");
				} else {
					if(PomLoader.pom == null){
						KonyApplication.getLogger().log(2, "JSAutomationPageObjectModelLib", "POM is null");
						throw new LuaError(203, "Jasmine Exception", "PageObjectModel is null or empty. Generate POM");
					} else {
						retValue = PomLoader.getPageObjects((LuaTable) params[0]);
					}
					KonyApplication.getLogger().log(0, "JSAutomationPageObjectModelLib", "Exit of JSAutomationPageObjectModelLib execute API");
				}

		}
		return retValue;

	}

}

/*
 * Lets scripts set and read the uncaught-error handler that KonyMain keeps, under the kony.lang
 * namespace.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class LanguageLib extends JSLibrary {
	/**
	 * These literals are interned, so the == tests against the interned api name match by text.
	 */
	private static String setHandlerApiName = "setUncaughtExceptionHandler";
	private static String getHandlerApiName = "getUncaughtExceptionHandler";

	@Override
	public String getNameSpace() {
		return "kony.lang";
	}

	@Override
	public Object[] execute(String api_name, Object[] params) {
		KonyApplication.getLogger().log(1,
				"JSLanguageLib", " ENTER kony.lang." + api_name);
		String api = api_name.intern();
		if (api == setHandlerApiName) {
			// No arguments leave the handler as is. Null or nil clears it, a Function replaces it,
			// and any other type is ignored.
			if (params != null && params.length > 0) {
				if (params[0] == null || params[0] == LuaNil.nil) {
					KonyMain.setUncaughtErrorHandler(null);
				} else {
					if (params[0] instanceof Function) {
						Function exceptionHandler = (Function) params[0];
						KonyMain.setUncaughtErrorHandler(exceptionHandler);
					}
				}
			}
			KonyApplication.getLogger().log(1,
					"JSLanguageLib", " EXIT kony.lang." + api_name);
		} else if (api == getHandlerApiName) {
			// Returns the handler in a one-element array, or null when none is set; unknown names
			// also return null.
			Function uncaughtExceptionHandler = KonyMain.getUncaughtErrorHandler();
			if (uncaughtExceptionHandler != null) {
				KonyApplication.getLogger().log(1,
						"JSLanguageLib", " EXIT kony.lang." + api_name);
				return new Object[] { uncaughtExceptionHandler };
			}
			KonyApplication.getLogger().log(1,
					"JSLanguageLib", " EXIT kony.lang." + api_name);
		}
		return null;
	}
}

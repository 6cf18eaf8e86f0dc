/*
 * Provides the global alert and importScripts functions to scripts under an empty namespace. alert
 * turns its first argument into message text and forwards it as an "Alert" call to a
 * WindowLibrary. importScripts passes a script name to the script VM's require and shows any
 * reported error through KonyStartupInitializer. The WindowLibrary lives in a static field that
 * the first constructed instance creates and later instances reuse, so an instance must be
 * constructed before execute handles alert.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public class GlobalJSLib extends JSLibrary {

	private static Library library = null;

	public static String alertApiName = "alert";
	public static String importScriptsApiName = "importScripts";

	public GlobalJSLib() {

		// Later instances keep the first WindowLibrary rather than replacing it.
		if (library != null)
			return;

		library = new WindowLibrary();
	}

	private void loadScript(Object[] params) {

		// Calls with no argument or a non-String first argument do nothing.
		if (params.length > 0 && params[0] instanceof String) {

			String scriptFile = (String) params[0];
			// The pattern matches a literal "./": "./lib/util" splits into "" and "lib/util", so
			// "lib/util" is loaded, while a name with several "./" keeps only the part between the
			// first and second.
			String[] tokens = scriptFile.split("\\./");
			if (tokens.length > 1)
				scriptFile = tokens[1];

			KonyApplication.getLogger().log(0, "JSGlobalLib", "Script File = " + scriptFile);

			((KonyJavaScriptVM) KonyMain.getScriptVM()).runScript("require", scriptFile, new KonyJavaScriptVM.RequireCallback() {
				@Override
				public void onResult(String statusMsg, int statusCode, KonyJSException expObj) {
					KonyApplication.getLogger().log(0, "JSGlobalLib", "onFileCompiled(importScripts) :" + " statusMsg=[" + statusMsg + "]" + " statusCode=[" + statusCode + "]" + " expObj=[" + expObj
							+ "]");

					// Only a non-null exception is shown to the user; otherwise the status message
					// and code are just logged.
					if (expObj != null) {
						com.solvavo.android.KonyStartupInitializer.getInstance().showError(statusCode, statusMsg, expObj);
					}
				}
			});
		}
	}

	@Override
	public String getNameSpace() {
		return "";
	}

	@Override
	public final Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		// Interning lets the == checks below match the literal names.
		api = api.intern();

		if (api == "alert") {

			String msg = null;
			if (params.length > 0 && params[0] != null) {
				// A widget is described by its property info and any other value by toString; a
				// missing or null argument gives an empty message.
				if (params[0] instanceof LuaWidget) {
					msg = ((LuaWidget) params[0]).getPropertiesInfo();
				}
				else {
					msg = params[0].toString();
				}
			}
			else {
				msg = "";
			}

			LuaTable basicConfig = new LuaTable();
			String ALERT_TYPE = com.solvavo.api.ui.AlertWidget.ATTR_ALERT_TYPE;
			basicConfig.setTable("message", msg);
			basicConfig.setTable("alertType", new Double(0));

			// The Alert call gets the built table and nil as its second argument; only alert
			// returns the library's result, and every other name returns null.
			Object[] newParams = new Object[] { basicConfig, LuaNil.nil };

			retValue = library.execute("Alert", newParams);
		}
		else if (api == "importScripts") {
			loadScript(params);
		}

		return retValue;
	}

}

/*
 * Loads a JSON page object model, nested by app name, then type, then id, from a URL or from a
 * file, and answers script lookups against it. The loaders only return the parsed object. A caller
 * must store it in the static pom field before getPageObjects runs, because lookups read only that
 * field. Loader failures are logged and give null, while lookup failures are raised as LuaError.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public class PomLoader {

	/**
	 * Lookup root read by getPageObjects; nothing in this class assigns it, so it stays null until
	 * set from outside.
	 */
	public static JSONObject pom = null;

	public static JSONObject getPomFromHttp(String scriptURL) {
		KonyApplication.getLogger().log(0, "AutomationThread",
				"Entry of getPOMFromHttp API");
		if (scriptURL == null) {
			KonyApplication.getLogger().log(2, "AutomationThread",
					"scriptURL is null");
			return null;
		}
		JSONObject pomJSON = null;
		// No separator is inserted between scriptURL and the platform folder, so any needed slash
		// must already be part of them.
		String POMURL = scriptURL + AutomationUtil.getPlatformFolder()
				+ "/PageObjectModel.json";
		// Read and parse errors are only logged, so a null return covers a null URL, empty content
		// and malformed JSON alike.
		try {
			String pomString = AutomationUtil.readHttpContent(POMURL);
			if (pomString != null) {
				pomJSON = new JSONObject(pomString);
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "AutomationThread",
					"Unable to read pom");
			KonyApplication.getLogger().log(2, "AutomationThread", e.getMessage());
		}
		KonyApplication.getLogger().log(0, "AutomationThread",
				"Exit of getPOMFromHttp API");
		return pomJSON;
	}
	public static JSONObject getPomFromFile() {
		KonyApplication.getLogger().log(0, "AutomationThread",
				"Entry of getPOMFromFile API");
		JSONObject pomJSON = null;
		try {
			// Unlike the HTTP path, this fixed location has no platform folder.
			String metaFilePath = AppPaths.externalFilesDir
					+ "/AutomationScripts/PageObjectModel.json";
			String pomString = AutomationUtil.readFileContent(metaFilePath);
			if (pomString != null) {
				pomJSON = new JSONObject(pomString);
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "AutomationThread",
					"Unable to read pom file");
			KonyApplication.getLogger().log(2, "AutomationThread", e.getMessage());
		}
		KonyApplication.getLogger().log(0, "AutomationThread",
				"Exit of getPOMFromFile API");
		return pomJSON;
	}

	// Expects a table of tables with keys appName, id and an optional type (defaults to "Forms")
	public static Object[] getPageObjects(LuaTable objects) {
		KonyApplication.getLogger().log(0, "AutomationThread",
				"Entry of getPageObjects API");
		if (objects == null) {
			KonyApplication.getLogger().log(0, "AutomationThread",
					"objects for getPageObjects is null");
			throw new LuaError(203, "Jasmine Exception",
					"Invalid params are passed for getPageObjects API");
		}
		// One slot is appended per request in input order, with null where the app, type or id is
		// absent, so result positions match the requests.
		LuaTable ret = new LuaTable();
		try {
			Vector<LuaTable> params = (Vector) objects.list;
			for (LuaTable param : params) {
				Hashtable<?, ?> obj = param.map;
				Object _appName = obj.get("appName");
				Object _id = obj.get("id");
				if (_appName instanceof String) {
					if (_id instanceof String) {

						String appName = (String) _appName;
						// For {appName="Shop", id="Login"} with no type, the lookup walks
						// pom.Shop.Forms.Login and converts that object to a LuaTable.
						if (pom.has(appName)) {
							JSONObject appJSON = pom.getJSONObject(appName);
							String type = "Forms";
							if (obj.get("type") != null) {
								type = (String) obj.get("type");
							}
							JSONObject typeJSON = null;
							if (appJSON.has(type)) {
								typeJSON = appJSON.getJSONObject(type);
								String id = (String) _id;
								if (typeJSON.has(id)) {
									JSONObject idJSON = typeJSON
											.getJSONObject(id);
									LuaTable JSThemeTable = JsonTableConverter
											.convert(idJSON, 1);
									ret.add(JSThemeTable);
								} else {
									ret.add(null);
								}
							} else {
								ret.add(null);
							}
						} else {
							ret.add(null);
						}
					} else {
						KonyApplication
								.getLogger()
								.log(2, "AutomationThread",
										"Invalid params are sent getPageObjects API. key 'id' is missing");
						throw new LuaError(203, "Jasmine Exception",
								"key 'id' is missing for getPageObjects API");
					}
				} else {
					KonyApplication
							.getLogger()
							.log(2, "AutomationThread",
									"Invalid params are sent getPageObjects API. key 'appName' is missing");
					throw new LuaError(203, "Jasmine Exception",
							"key 'appName' is missing for getPageObjects API");
				}
			}
		} catch (Exception e) {
			// Other exceptions, such as a null pom or a non-string type, are logged and rethrown
			// as a LuaError carrying their message.
			KonyApplication.getLogger().log(
					2,
					"AutomationThread",
					"exception occured while proccessing getPageObjects "
							+ e.getMessage());
			throw new LuaError(203, "Jasmine Exception", e.getMessage());
		}
		KonyApplication.getLogger().log(0, "AutomationThread",
				"Exit of getPageObjects API");
		// The table is wrapped as the single return value for the script.
		return new Object[] { ret };
	}
}

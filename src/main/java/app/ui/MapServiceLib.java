/*
 * Routes four map calls from scripts to MapUtils and logs entry and exit of each. searchRoutes and
 * decode use static helpers, while containsLocation and distanceBetween go through the shared
 * MapUtils instance. searchRoutes returns null and the others wrap their single result in a
 * one-element array. An unknown name returns null without an exit log.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class MapServiceLib extends JSLibrary {

	public String getNameSpace() {
		return "kony.map";
	}

	private static String searchRoutesName = "searchRoutes";
	private static String containsLocationName = "containsLocation";
	private static String decodeName = "decode";
	private static String distanceBetweenName = "distanceBetween";

	public static boolean enabled = false;

	public final Object[] execute(String api, Object[] params) {
		KonyApplication.getLogger().log(1,
				"JSMapServiceLib", " ENTER kony.map." + api);
		Object[] ret = null;
		String api_name = api.intern();
		if (api_name == "searchRoutes") {
			MapUtils.searchRoutes2(params);
			KonyApplication.getLogger().log(1,
					"JSMapServiceLib", " EXIT kony.map." + api);
		} else if (api_name == "containsLocation") {
			ret = new Object [] {MapUtils.getInstance().validateArguments(params)};
			KonyApplication.getLogger().log(1,
					"JSMapServiceLib", " EXIT kony.map." + api);
		} else if (api_name == "decode") {
			ret = new Object[]{MapUtils.decode2(params)};
			KonyApplication.getLogger().log(1,
					"JSMapServiceLib", " EXIT kony.map." + api);
		} else if (api_name == "distanceBetween") {
			ret = new Object[]{MapUtils.getInstance().invoke(params)};
			KonyApplication.getLogger().log(1,
			"JSMapServiceLib", " EXIT kony.map." + api);

		}
		return ret;
	};
}

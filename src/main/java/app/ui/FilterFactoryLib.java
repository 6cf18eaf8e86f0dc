/*
 * Creates filter objects for scripts: "createFilter" asks the script VM to build an object of the
 * filter class from the caller's arguments.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

public class FilterFactoryLib extends JSLibrary {

	private static String createFilterName = "createFilter";

	public String getNameSpace() {
		return "kony.filter";
	}

	public Object[] execute(String api, Object params[]) {
		Object ret = null;

		String api_name = api.intern();

		KonyApplication.getLogger().log(1,
				"JSFilterFactoryLib", " ENTRY  kony.filter." + api);

		if (api_name == "createFilter") {
			ret = KonyJSVM.createJSObject("kony.filter.Filter", params);

			KonyApplication.getLogger().log(1,
					"JSFilterFactoryLib", " EXIT  kony.filter." + api);
		}
		// Unknown names, or a creation that yields null, return null rather than an empty array.
		return ret != null ? new Object[]{ret} : null;
	}

}

package app.ui;

import com.solvavo.api.ui.ToastWidget;
import com.solvavo.libintf.JSLibrary;

/**
 * Exposes the toast API under the <code>kony.ui.Toast</code> namespace.
 */
public class ToastBridge extends JSLibrary {

	// show is the API name in the namespace
	private static String showApi = "show";

	// APIs exposed by this library.
	public static String[] methods = { showApi };

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "kony.ui.Toast";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		// intern() lets == match the interned literal in showApi; any other api name does nothing
		// and returns null.
		String api_name = api.intern();
		if (api_name == showApi) {
			// Invoking show on the toast widget instance.
			((ToastWidget) params[0]).show();
		}

		return retValue;
	}

}

/*
 * Serves the kony.ui.DataGrid namespace by forwarding every call unchanged to one shared library
 * from WindowLibrary.alertLibrary. The first constructed instance obtains that library and later
 * instances reuse it.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class DataGridLib extends JSLibrary {

	private static Library delegate;

	public DataGridLib() {
		if (delegate != null) {
			return;
		} else {
			delegate = WindowLibrary.alertLibrary();
		}
	}

	@Override
	public String getNameSpace() {	
		return "kony.ui.DataGrid";		
	}

	@Override
	public final Object[] execute(String api_name, Object[] params) {
		
		Object[] retValue = null;

		String api = api_name.intern();

		retValue = delegate.execute(api, params);

		return retValue;

	}
}

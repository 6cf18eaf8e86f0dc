/*
 * Exposes tab pane operations under "kony.ui.TabPane" by forwarding five api names, with their
 * arguments unchanged, to a tab pane library. That library is fetched once from WindowLibrary and
 * shared by every instance through a static field. Other api names return null.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class TabPaneLib extends JSLibrary {

	static private Library delegateLib = null;

	public TabPaneLib() {
		super();
		// Later constructions reuse the library already fetched.
		if (delegateLib != null) {
			return;
		}

		delegateLib = WindowLibrary.getTabPaneLibrary();
	}

	public String getNameSpace() {
		return "kony.ui.TabPane";
	}

	public Object[] execute(String api_name, Object[] args) {
		String api = api_name.intern();
		Object retValue[] = null;

		if (api.equals("addTab")) {
			retValue = delegateLib.execute("addTab", args);
		} else if (api.equals("addTabAt")) {
			retValue = delegateLib.execute("addTabAt", args);
		} else if (api.equals("removeTabAt")) {
			retValue = delegateLib.execute("removeTabAt", args);
		} else if (api.equals("removeTabById")) {
			retValue = delegateLib.execute("removeTabById", args);
		} else if (api.equals("setTabName")) {
			retValue = delegateLib.execute("setTabName", args);
		}
		return retValue;
	}
}

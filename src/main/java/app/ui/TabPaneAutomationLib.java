/*
 * Lets scripts select a tab, by name, in a tab pane given by a widget path. After every call it
 * waits for widgets using the configured timeout and records a user interaction.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class TabPaneAutomationLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		// Interning lets == match the "click" literal by identity.
		api = api.intern();
		Object[] retValue = null;

		boolean isUpdateLastInteractionTimeRequired = true;

		if (api == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationTabPaneLib", "ENTER tabpane.click ");
			// Exactly two arguments are required: a LuaTable for the widget path and a String tab
			// name. Anything else raises error 202.
			if (params.length != 2 || (params[0] == LuaNil.nil
					|| (!(params[0] instanceof LuaTable)))
					|| (params[1] == LuaNil.nil || (!(params[1] instanceof String)))) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT tabpane.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			// The table becomes an array of widget names, which is handed with the tab name to
			// selectTab.
			String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
			JasmineAutomation.selectTab(widgetPath, (String) params[1]);

			KonyApplication.getLogger().log(1, "JSAutomationTabPaneLib", " EXIT tabpane.click ");
		}

		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;
	}

}

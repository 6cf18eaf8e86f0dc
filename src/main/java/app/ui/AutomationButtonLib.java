/*
 * Handles the click automation call for scripts: after checking for a single table argument it
 * resolves that table to widget names through AutomationUtil and taps the widget through
 * JasmineAutomation, then waits and records an interaction.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationButtonLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		// Interning lets the == check below match the literal "click".
		String api_name = api.intern();
		boolean isUpdateLastInteractionTimeRequired = true;
		if (api_name == "click") {

			// Exactly one non-nil LuaTable is accepted; anything else is logged and raised as
			// LuaError 202 before any tap.
			if (params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT button.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			KonyApplication.getLogger().log(1, "JSAutomationButtonLib", "ENTER button.click via widget path");
			String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
			JasmineAutomation.tapWidget(widgetPath);

			KonyApplication.getLogger().log(1, "JSAutomationButtonLib", "EXIT button.click");

		}
		// Runs for every api name, including unhandled ones. It waits through AutomationUtil
		// with AutomationUtil's timeout and then calls KonyMain.updateLastInteractionTime(). The result is always null.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;

	}

}

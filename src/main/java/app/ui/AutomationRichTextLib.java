/*
 * Exposes a "click" script call under the kony.automation namespace that taps the widget described
 * by a table argument. Any call that does not throw then waits for widgets, updates the last
 * interaction time and returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JSLibrary of the kony.automation namespace that handles the richtext click API.
 */
public class AutomationRichTextLib extends JSLibrary {
	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		String api_name;
		Object[] retValue = null;
		boolean isUpdateLastInteractionTimeRequired = true;
		// Interning lets the reference comparison with the literal "click" succeed for any equal
		// string.
		api_name = api.intern();
		if (api_name == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationRichTextLib", "ENTER richtext.click ");
			// Exactly one non-nil LuaTable is accepted; anything else throws error 202 before any
			// tap.
			if (params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT richtext.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
			JasmineAutomation.tapWidget(widgetPath);
			KonyApplication.getLogger().log(1, "JSAutomationRichTextLib", " EXIT richtext.click");
		}
		// Runs for every API name, so unrecognised names still wait and return null.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		if (isUpdateLastInteractionTimeRequired){
			KonyMain.updateLastInteractionTime();
		}
		return retValue;

	}

}

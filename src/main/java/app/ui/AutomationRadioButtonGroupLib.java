/*
 * Drives a radio button group for test automation. "click" checks that it got exactly a
 * widget-path table and a non-nil choice, turns the path into widget names and asks
 * JasmineAutomation to select that button. Every call, including unknown names, then waits out the
 * automation timeout and refreshes the last interaction time before returning null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationRadioButtonGroupLib extends JSLibrary {

	public String getNameSpace() {
		return "kony.automation";
	}

	public Object[] execute(String api, Object[] params) throws LuaError {
		Object[] retValue = null;

		String api_name = api.intern();
		boolean isUpdateLastInteractionTimeRequired=true;
		if (api_name == "click") {
			KonyApplication.getLogger().log(
					1, "JSAutomationRadioGroupLib",
					"ENTER radiobuttongroup.click ");
			// A wrong argument count, a nil or non-table path, or a nil choice raises error 202
			// before any widget is touched.
			if (params.length != 2 || params[0] == LuaNil.nil
					|| !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil) 
			{
				KonyApplication.getLogger().log(
						1,
						"AutomationThread",
						" EXIT radiobuttongroup.click Invalid number of arguments passed");
				throw new LuaError(
						202,
						"Jasmine Exception",
						"Invalid number of arguments passed");
			}
			String[] widgetPath = AutomationUtil
					.getWidgetNames(params[0]);
			JasmineAutomation.selectRadioButton(widgetPath, params[1]);
			KonyApplication.getLogger().log(
					1, "JSAutomationRadioGroupLib",
					" EXIT radiobuttongroup.click");
		} 
		
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;
	}
}

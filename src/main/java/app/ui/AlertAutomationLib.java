/*
 * Lets scripts press a button on a shown alert by index. After every call, whether or not it is
 * "click", it waits for widgets using the configured timeout and records a user interaction.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public class AlertAutomationLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		// Interning makes the == comparison with the "click" literal an identity match on equal
		// text.
		api = api.intern();
		Object[] retValue = null;

		boolean isUpdateLastInteractionTimeRequired = true;

		if (api == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "ENTER alert.click");
			// A single numeric argument picks the button; the double is truncated, so 1.7 presses
			// button 1.
			if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof Double) {
				JasmineAutomation.pressAlertButton(((Double) params[0]).intValue());
				KonyApplication.getLogger().log(1, "JSAutomationAlertLib", " EXIT alert.click via input value");
			} else if (params.length != 0) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT alert.click Invalid number of arguments passed");

				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			else {
				JasmineAutomation.pressAlertButton(0);
				KonyApplication.getLogger().log(1, "JSAutomationAlertLib", " EXIT alert.click via zero params");
			}
		}

		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;
	}

}

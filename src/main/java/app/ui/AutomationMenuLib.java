/*
 * Runs the menu calls of the kony.automation namespace: "open" opens the menu and "click" selects
 * the item named by a String first argument. Each call then waits for widgets using
 * AutomationUtil's timeout, refreshes KonyMain's last interaction time and returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public class AutomationMenuLib extends JSLibrary{

	public AutomationMenuLib() {
	}	
	public String getNameSpace() {
		return "kony.automation";
	}

	
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		// intern() lets the == tests below match the string literals, which Java interns; an equal
		// but separately built String would otherwise fall through every branch.
		String api_name = api.intern();
		boolean isUpdateLastInteractionTimeRequired = true;
		if(api_name == "open")
		{
			KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "ENTER menu.open");
			JasmineAutomation.openMenu();
			
		}

		else if(api_name == "click")
		{

			
			KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "ENTER menu.click");

			// click needs a String as its first argument. An empty params array is reported with the
			// same error.
			if(params.length < 1 || params[0] == LuaNil.nil || !(params[0] instanceof String)){
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT menu.click via syntaxError");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			else{
				JasmineAutomation.selectMenuItem((String) params[0]);
				KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "EXIT menu.click via String param");
			}
		}

		// Also runs for an unknown API name; a LuaError thrown above skips it.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		if (isUpdateLastInteractionTimeRequired){
			KonyMain.updateLastInteractionTime();
		}
		return retValue;

	}

}

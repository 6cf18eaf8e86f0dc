/*
 * Exposes a script-callable library whose only handled call is "click", which checks a checkbox
 * group for automation. The first argument is a table naming the widget, turned into a widget-name
 * array by AutomationUtil, and the second is passed unchanged to JasmineAutomation.selectCheckBox.
 * Every call, handled or not, then waits for widgets and updates the last-interaction time.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationCheckBoxGroupLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";//Name of the library
	}

	@Override
	public Object[] execute(String name, Object[] params) {
		Object[] returnValue = null;
		// Interning lets the comparison below use == against the literal.
		name = name.intern();
		boolean isUpdateLastInteractionTimeRequired = true;
		if(name == "click") {
    		KonyApplication.getLogger().log(1, "JSAutomationCheckboxLib", "ENTER checkboxgroup.click " );
    		// Exactly two arguments are required, the first a non-nil table and the second
    		// non-nil; otherwise it logs and throws error code 202.
    		if(params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil)
    		{
    			KonyApplication.getLogger().log(1, "AutomationThread", " EXIT checkboxgroup.click Invalid number of arguments passed");
    			throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
    		}
    		String [] widgetName = AutomationUtil.getWidgetNames(params[0]);
    		JasmineAutomation.selectCheckBox(widgetName,params[1]);
    		KonyApplication.getLogger().log(1, "JSAutomationCheckboxLib", " EXIT checkboxgroup.click");
		}
		// Reached for unknown names too, which return null.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
        KonyMain.updateLastInteractionTime();
		return returnValue;
	}
}

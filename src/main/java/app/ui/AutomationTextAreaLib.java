/*
 * Handles the text area calls of the kony.automation namespace: enterText types a String into the
 * widget named by a LuaTable path, and cancelText clears that widget. Each API checks its own
 * arguments and a bad call raises LuaError 202. A valid or unknown call then waits for widgets
 * with AutomationUtil's timeout, updates the last interaction time and returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationTextAreaLib extends JSLibrary{

	public AutomationTextAreaLib() {
	}	
	public String getNameSpace() {
		return "kony.automation";
	}

	
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		// Resolved before the API name or argument count is checked; an empty params array
		// yields null here and is rejected by the LuaError below.
		String []widgetPath = params.length > 0 ? AutomationUtil.getWidgetNames(params[0]) : null;
		// Interned so the == tests below match the interned string literals.
		String api_name = api.intern();
		boolean isUpdateLastInteractionTimeRequired = true;
		if(api_name == "enterText")
		{
			KonyApplication.getLogger().log(1, "JSAutomationTextAreaLib", "ENTER texarea.enterText ");
			// enterText needs exactly two arguments, the LuaTable widget path first and the text
			// as a String second; a third argument, or a number as the text, is rejected.
			if(params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil|| !(params[1] instanceof String)){
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT texarea.enterText Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			else{
				JasmineAutomation.typeText(widgetPath, (String) params[1]);
				KonyApplication.getLogger().log(1, "JSAutomationTextAreaLib", " EXIT texarea.enterText");
			}
		}
		else if(api_name == "cancelText")
		{
			// cancelText takes only the LuaTable path; any extra argument is rejected.
			if(params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)){
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			else{
				JasmineAutomation.clearText(widgetPath);
				
			}
		}
		
		
		// Reached for unknown API names too; a LuaError above skips the wait and the time update.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		if (isUpdateLastInteractionTimeRequired){
			KonyMain.updateLastInteractionTime();
		}
		return retValue;

	}

}

/*
 * Serves the "kony.automation" namespace for picker automation. execute recognizes only
 * "selectItem", which checks its two table arguments, resolves the widget path and passes the
 * second table's list to JasmineAutomation. Every call, including unrecognized names, then waits
 * for the widget timeout, refreshes the last interaction time and returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationPickerViewLib extends JSLibrary {
	@Override
	public String getNameSpace() {
	    return "kony.automation";
	}
	
	@Override
	public Object[] execute(String api, Object[] params) {
	    // Interning lets the == tests below match string literals, which are interned too.
	    String api_name = api.intern();
	    Object[] retValue=null;
	    boolean isUpdateLastInteractionTimeRequired = true;
	    if(api_name == "selectItem")
        {
            KonyApplication.getLogger().log(1, "JSAutomationPickerViewLib", "ENTER pickerview.selectItem ");
            // Exactly two arguments are required, and both must be tables: the widget path first,
            // then the items to select.
            if (params.length!=2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)|| params[1] == LuaNil.nil || !(params[1] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT pickerview.selectItem Invalid number of arguments passed");
                throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
            }
            String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
            JasmineAutomation.selectItem(widgetPath, ((LuaTable)params[1]).list);
            KonyApplication.getLogger().log(1, "JSAutomationPickerViewLib", " EXIT pickerview.selectItem ");
        }
	    // Reached for any api name, so even an unknown call blocks for the timeout.
	    AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
	    if(isUpdateLastInteractionTimeRequired)
	    {
	        KonyMain.updateLastInteractionTime();
	    }
	    return retValue;
	}
}

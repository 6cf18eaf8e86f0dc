/*
 * Handles the kony.automation toggle call. It requires exactly one LuaTable argument, turns it
 * into a widget path with AutomationUtil, and asks JasmineAutomation to toggle that switch,
 * logging entry and exit. After the dispatch, and for unrecognised names too, execute calls
 * AutomationUtil.waitForWidgetsTimeout with the configured timeout, updates the last interaction
 * time, and returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationSwitchLib extends JSLibrary {

    public AutomationSwitchLib() {
    }

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api_name, Object[] params) {
        Object retValue[] = null;
        api_name = api_name.intern();
        boolean isUpdateLastInteractionTimeRequired = true;
        if (api_name == "toggle") {
        	KonyApplication.getLogger().log(1,"JSAutomationSwitchLib","ENTER "+ "switch.toggle" + " ");
            // Too few or too many arguments, or a nil or non-table first argument, raise error 202
            // before getWidgetNames sees the value.
            if (params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) // check for too few or too many argument passed
            {
                KonyApplication.getLogger().log(1,"AutomationThread"," EXIT "+ "switch.toggle" + " " + "Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }            
            String widgetPath[] = AutomationUtil.getWidgetNames(params[0]);

            JasmineAutomation.toggleSwitch(widgetPath);
            KonyApplication.getLogger().log(1,"JSAutomationSwitchLib"," EXIT " + "switch.toggle");            
        }
        // This sits outside the if, so it also runs for names that matched nothing.
        AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
        KonyMain.updateLastInteractionTime();
        return retValue;	
    }
}

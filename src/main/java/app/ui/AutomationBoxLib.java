/*
 * Serves automation calls under the namespace from getNameSpace(); only click has an action, which
 * turns a LuaTable widget path from the first argument into widget names and taps that widget
 * through JasmineAutomation.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationBoxLib extends JSLibrary
{
    @Override
    public Object[] execute(String methodName, Object[] parameters) {

        // Interning lets the == test below match the literal, since the JVM interns string
        // literals.
        final String api_name = methodName.intern();

        boolean isUpdateLastInteractionTimeRequired = true;


        Object[] ret_values = null;
        if (api_name == "click") {
            // Throws LuaError 202 when there is no first argument, it is LuaNil.nil, or it is not
            // a LuaTable; extra arguments are ignored.
            if (parameters.length < 1 || parameters[0] == LuaNil.nil || !(parameters[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1,"AutomationThread", "EXIT box.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                        "Invalid number of arguments passed");
            }
            KonyApplication.getLogger().log(1,"JSAutomationBoxLib", "ENTER box.click via widget path");
            String wdgetPath[] = AutomationUtil.getWidgetNames(parameters[0]);
            JasmineAutomation.tapWidget(wdgetPath);
            KonyApplication.getLogger().log(1,"JSAutomationBoxLib", "EXIT box.click ");
        }


        // The wait and KonyMain.updateLastInteractionTime() run for every method name, and the result is always null.
        AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
        KonyMain.updateLastInteractionTime();
        return ret_values;
    }
    @Override
    public String getNameSpace()
    {
        return "kony.automation";
    }
}

/*
 * Serves text-field automation calls: enterText types a String into the widget named by a LuaTable
 * path, pressNext submits it and cancelText clears it, each through JasmineAutomation. After the
 * chosen action, and also for unrecognized names, it waits for widgets and records an interaction,
 * then returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationTextLib extends JSLibrary {
    @Override
    public Object[] execute(String methodName, Object[] parameters) {

        // Interned so the == tests against the method-name literals succeed for equal strings.
        final String api_name = methodName.intern();
        Object[] ret_values = null;
        // The widget path is read from the first argument, when one is given, for every method,
        // before any of the argument checks below.
        String wdgetPath[] = parameters.length > 0 ? AutomationUtil.getWidgetNames(parameters[0]) : null;
        boolean isUpdateLastInteractionTimeRequired = true;
        if (api_name == "enterText") {
            KonyApplication.getLogger().log(1,"JSAutomationTextBoxLib", "ENTER textbox.enterText ");
            // Needs exactly two arguments, a LuaTable path and a String; a number as second
            // argument, or a third argument, throws LuaError 202. When parameters is empty the
            // length test fails first in every branch, so the null wdgetPath is never passed on.
            if ((parameters.length != 2) ||
                    (parameters[0] == LuaNil.nil || !(parameters[0] instanceof LuaTable)) || parameters[1] == LuaNil.nil ||
                    (!(parameters[1] instanceof String))) {
                KonyApplication.getLogger().log(1,"AutomationThread", " EXIT textbox.enterText Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                        "Invalid number of arguments passed");
            }
            JasmineAutomation.typeText(wdgetPath, (String) parameters[1]);
            KonyApplication.getLogger().log(1,"JSAutomationTextBoxLib", "EXIT textbox.enterText ");
        } else if (api_name == "pressNext") {
            // pressNext and cancelText take exactly one argument, the LuaTable path.
            if ((parameters.length != 1) ||
                    (parameters[0] == LuaNil.nil || !(parameters[0] instanceof LuaTable))) {
                throw new LuaError(202, "Jasmine Exception",
                        "Invalid number of arguments passed");
            }
            JasmineAutomation.submitText(wdgetPath);
        } else if (api_name == "cancelText") {
            if ((parameters.length != 1) ||
                    (parameters[0] == LuaNil.nil || !(parameters[0] instanceof LuaTable))) {
                throw new LuaError(202, "Jasmine Exception",
                        "Invalid number of arguments passed");
            }

            JasmineAutomation.clearText(wdgetPath);
        }
        AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
        KonyMain.updateLastInteractionTime();
        return ret_values;
    }

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }
}

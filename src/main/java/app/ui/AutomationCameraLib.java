/*
 * Dispatches three camera automation calls by name, each of which needs exactly one table argument
 * that is turned into widget names. After every call that passes its checks, including one with an
 * unrecognised name, it waits for widgets up to the configured timeout and updates the last
 * interaction time. It always returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationCameraLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] inputs) {
        Object[] retValue = null;
        String[] widgetPath = null;
        // inputs[0] is read only when it holds a table; each api checks its arguments below.
        if (inputs.length > 0 && inputs[0] instanceof LuaTable)
            widgetPath = AutomationUtil.getWidgetNames(inputs[0]);
        // Interning lets the == checks below match the string literals, which the JVM also
        // interns.
        String api_name = api.intern();

        boolean isUpdateLastInteractionTimeRequired = true;

        if (api_name == "launch") {
            if (inputs.length != 1 || inputs[0] == LuaNil.nil || !(inputs[0] instanceof LuaTable))
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            JasmineAutomation.startCamera(widgetPath);
        } else if (api_name == "capture") {
            KonyApplication.getLogger().log(1, "JSAutomationCameraLib",
                    "ENTER camera.capture");
            if (inputs.length != 1 || inputs[0] == LuaNil.nil || !(inputs[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread",
                        "EXIT camera.capture Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            // capture starts the camera for the same widget path and then captures, in that order.
            JasmineAutomation.startCamera(widgetPath);
            JasmineAutomation.captureCamera(widgetPath);
        } else if (api_name == "retake") {
            if (inputs.length != 1 || inputs[0] == LuaNil.nil || !(inputs[0] instanceof LuaTable))
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            JasmineAutomation.syncUi(widgetPath);
        }

        // Runs for every api name that gets past the argument checks, so unknown names still wait
        // and refresh the interaction time.
        AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
        KonyMain.updateLastInteractionTime();


        return retValue;
    }
}

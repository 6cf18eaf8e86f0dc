/*
 * Handles the slide call of the kony.automation namespace for test automation. execute checks for
 * exactly two arguments, a LuaTable that names the widget and a Double position, turns the table
 * into a widget path with AutomationUtil and passes it to JasmineAutomation.setSliderPosition.
 * Whatever the api name, any call that does not throw then waits for widgets and records the
 * interaction time.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationSliderLib  extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        // Intern the strings and use '==' for faster comparison
        String api_name = api.intern();
        Object[] retValue = null;
        boolean isUpdateLastInteractionTimeRequired = true;

        if (api_name == "slide") {
            KonyApplication.getLogger().log(1,
                "JSAutomationSliderLib", "ENTER slider.slide ");
            // A wrong count, a nil or a wrong type in either slot raises LuaError 202 before
            // anything is moved.
            if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)
                || params[1] == LuaNil.nil || !(params[1] instanceof Double) ) {
                KonyApplication.getLogger().log(1,
                    "AutomationThread", " EXIT slider.slide Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            } else {
                String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
                // intValue drops the fraction, so a position of 42.9 sets the slider to 42.
                JasmineAutomation.setSliderPosition(widgetPath, ((Double)params[1]).intValue());
                KonyApplication.getLogger().log(1,
                        "JSAutomationSliderLib", " EXIT slider.slide");
            }
        }
        // Also runs for names other than slide, which return null.
        AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
        KonyMain.updateLastInteractionTime();
        return retValue;
    }
}

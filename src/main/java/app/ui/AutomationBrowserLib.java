/*
 * Exposes a single automation call, "click", to scripts: it checks that the two table arguments
 * are present, turns the first into a widget path and the second into an x,y point, and taps the
 * browser there. Every call, matched or not, then waits for widgets to settle using the shared
 * timeout and marks user activity. The return value is always null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class AutomationBrowserLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        Object[] retValue = null;
        // Interning lets the == test below match the "click" literal by reference; without it an
        // equal but distinct string would fall through.
        String api_name = api.intern();
        boolean isUpdateLastInteractionTimeRequired = true;
        if (api_name == "click") {
            KonyApplication.getLogger().log(1, "JSAutomationBrowserLib", "ENTER browser.click via widget path");
            // Exactly two non-nil table arguments are required; anything else fails with error 202
            // before any tap happens.
            if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", "EXIT browser.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
            // The point table's list part must hold at least two Double entries, x then y; fewer
            // entries or another number type fail at the get or the cast.
            Vector pointList = ((LuaTable) params[1]).list;
            float[] point = new float[2];
            point[0] = ((Double)pointList.get(0)).floatValue();
            point[1] = ((Double)pointList.get(1)).floatValue();
            JasmineAutomation.tapBrowserAt(widgetPath, point);
            KonyApplication.getLogger().log(1, "JSAutomationBrowserLib", "EXIT browser.click via widgetpath and point");
        }
        // This runs after every api name, including unrecognised ones, so an unknown call still
        // waits out the timeout and counts as interaction.
        AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
        if (isUpdateLastInteractionTimeRequired) {
            KonyMain.updateLastInteractionTime();
        }
        return retValue;
    }
}

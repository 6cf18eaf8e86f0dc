/*
 * Handles script automation calls in the "kony.automation" namespace. The only recognised api,
 * "selectItem", requires exactly two arguments: a widget-path table and a non-nil item. It turns
 * the table into widget names with AutomationUtil and passes them with the item to
 * JasmineAutomation. Every call, recognised or not, then waits the automation timeout, refreshes
 * the last interaction time and returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationListBoxLib extends JSLibrary {

    @Override
    public String getNameSpace()
    {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object params[]) {

        Object retValue[]= null;
        // Interning lets the == test against the "selectItem" literal compare contents rather than
        // object identity.
        String api_name = api.intern();

        boolean isUpdateLastInteractionTimeRequired = true;
        if (api_name == "selectItem") {
            KonyApplication.getLogger().log(1, "JSAutomationListBoxLib", "ENTER listbox.selectItem ");
            if(params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT listbox.selectItem Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);

            JasmineAutomation.selectListBoxItem(widgetPath, params[1]);
            KonyApplication.getLogger().log(1, "JSAutomationListBoxLib", " EXIT listbox.selectItem");
        }

        AutomationUtil.sleepFor(AutomationUtil.getTimeout());
        KonyMain.updateLastInteractionTime();
        return retValue;
    }
}

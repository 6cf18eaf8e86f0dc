/*
 * Provides the datagrid click for kony.automation. execute checks for two table arguments, reads
 * the widget path and the row and col numbers, and taps that grid cell through JasmineAutomation.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class DataGridAutomationLib extends JSLibrary {

    public String getNameSpace() {
        return "kony.automation";
    }

    /**
     * Only "click" does anything, but every call still sleeps for the timeout and calls
     * KonyMain.updateLastInteractionTime().
     */
    public Object[] execute(final String api, final Object[] params) {
        Object[] retValue = null;
        String api_name = api;
        api_name = api_name.intern();
        boolean isUpdateLastInteractionTimeRequired = true;
        // The literal is interned, so the reference comparison with the interned name matches
        // equal text.
        if (api_name == "click") {
            KonyApplication.getLogger().log(1,"JSAutomationDataGridLib","ENTER datagrid.click ");
            // Anything other than exactly two non-nil tables throws error 202.
            if (params.length == 2 && (params[0] != LuaNil.nil) && (params[0] instanceof LuaTable)
                    && (params[1] != LuaNil.nil) && (params[1] instanceof LuaTable)) {
                final String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
                // row and col arrive as Doubles and are truncated toward zero, so 2.7 becomes 2.
                int rowNum = (int)((Double) ((LuaTable) params[1]).getTable("row")).doubleValue();
                int colNum = (int)((Double) ((LuaTable) params[1]).getTable("col")).doubleValue();
                JasmineAutomation.tapGridCell(widgetPath,rowNum,colNum);
                KonyApplication.getLogger().log(1,"JSAutomationDataGridLib","EXIT datagrid.click ");
            } else {
                KonyApplication.getLogger().log(1, "AutomationThread","EXIT datagrid.click Invalid number of arguments passed");                
                throw new LuaError(202,
                        "Jasmine Exception","Invalid number of arguments passed");
            }
        }
        // Only reached when nothing above threw, so a rejected click neither waits nor updates the
        // interaction time.
        AutomationUtil.sleepFor(AutomationUtil.getTimeout());
        KonyMain.updateLastInteractionTime();
        return retValue;
    }

}

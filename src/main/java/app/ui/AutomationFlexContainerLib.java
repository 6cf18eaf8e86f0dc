/*
 * Provides a script-callable library under the "kony.automation" namespace, dispatching on the
 * function name; only "click" is handled, tapping the widget addressed by one table argument. Each
 * call that doesn't throw then waits for the widget timeout, refreshes the interaction time and
 * returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationFlexContainerLib extends JSLibrary{
    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String s, Object[] objects) {
        Object [] retValue =null;
        // Interning lets the == check below match the "click" literal; an equal but distinct
        // string would otherwise fall through.
        String function = s.intern();
        String widgetPropValue=null;
        boolean isUpdateLastInteractionTimeRequired=true;
        if(function == "click"){

            widgetPropValue="click";

            KonyApplication.getLogger().log(1, "JSAutomationFlexContainerLib", "ENTER flexContainer." + widgetPropValue + " ");
            // Exactly one non-nil table is required; any other input throws, skipping the wait and
            // time update below.
            if(objects.length != 1 || objects[0] == LuaNil.nil || !(objects[0] instanceof LuaTable))
            {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT flexContainer." + widgetPropValue + " Invalid number of arguments passed");
                throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
            }
            else
            {
                final String[] widgetPath = AutomationUtil.getWidgetNames(objects[0]);
                JasmineAutomation.tapWidget(widgetPath);
                KonyApplication.getLogger().log(1, "JSAutomationFlexContainerLib", " EXIT flexContainer." + widgetPropValue);
            }
        }

        // Unknown function names also reach this wait, though they do nothing else.
        AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());

        KonyMain.updateLastInteractionTime();

        return retValue;

    }


}

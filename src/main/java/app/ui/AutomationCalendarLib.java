/*
 * Handles automation calls in the "kony.automation" namespace, with selectDate as the only call
 * that is acted on. For selectDate, the call must carry exactly two tables: a widget path and a
 * month, day, year list. The path's names are resolved through AutomationUtil, and the date is
 * handed to JasmineAutomation.setCalendarDate. Every call then waits for widgets and updates the
 * last interaction time, and the call returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class AutomationCalendarLib extends JSLibrary {


	@Override
	public String getNameSpace(){
		return "kony.automation";
	}
	
    @Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		// Interning lets the == test below match the string literal, because literals are interned
		// too.
		String api_name = api.intern();
		boolean isUpdateLastInteractionTimeRequired = true;
		
		if (api_name == "selectDate") {
			KonyApplication.getLogger().log(1, "JSAutomationCalendarLib", "ENTER calender.select ");
			// Any other argument count or type is logged and raised as LuaError code 202.
			if (params.length == 2
					&& params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable
					&& params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable){
			String[] widgetPath = (String[])AutomationUtil.getWidgetNames(params[0]);
			AutomationUtil.findBracketIndex(widgetPath);
			Vector dateArray = ((LuaTable)params[1]).list;
			int date = -1, month = -1, year = -1;
			// The list order is month, day, year. If the list does not hold exactly three entries,
			// all three values stay -1 and are still passed on.
			if (dateArray.size() == 3) {
				month = ((Double)dateArray.get(0)).intValue();
				date = ((Double)dateArray.get(1)).intValue();
				year = ((Double)dateArray.get(2)).intValue();
			}
			 JasmineAutomation.setCalendarDate(widgetPath, date, month, year);
			KonyApplication.getLogger().log(1, "JSAutomationCalendarLib", "EXIT calender.select");
			} else {
					KonyApplication.getLogger().log(1, "AutomationThread", "EXIT calender.select Invalid number of arguments passed");
					throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
		}
		// This runs for every api name, not only selectDate.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		KonyMain.updateLastInteractionTime();
		 	return retValue;
	}
}

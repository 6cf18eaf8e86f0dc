/*
 * Runs scripted scroll gestures for test automation. execute matches the api name, checks that
 * each argument is a script table, turns the first one into a widget path through AutomationUtil
 * and hands it to AutomationGestures or JasmineAutomation. Calls with wrong arguments or an
 * unknown name do nothing of their own but still reach the shared wait and the interaction-time
 * update, and execute always returns null.
 */
package app.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Script bridge for the kony.automation scroll calls (a drag along points, to a widget, to the top,
 * to the end); every call ends with the same widget wait, whatever the api name.
 */
public class AutomationScrollLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		// Interning lets the branches below compare with == against string literals, which are
		// interned as well.
		String api_name = api.intern();
		boolean isUpdateLastInteractionTimeRequired = true;
		if (api_name == "scroll") {
			LuaNil nil = LuaNil.nil;
			// All four must be tables: the widget path, the start point, the intermediate points
			// and the end point.
			if (params.length == 4 && params[0] != nil
					&& params[0] instanceof LuaTable && params[1] != nil
					&& params[1] instanceof LuaTable && params[2] != nil
					&& params[2] instanceof LuaTable && params[3] != nil
					&& params[3] instanceof LuaTable) {
				String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
				Vector intermidiator = ((LuaTable) params[1]).list;
				Vector intermidiate = ((LuaTable) params[2]).list;
				Vector end = ((LuaTable) params[3]).list;
				float[] start_ = new float[2];
				float[] end_ = new float[2];
				// Only the first two entries of each point are read, and each must be a Double or
				// the cast throws.
				for (int i = 0; i < 2; i++) {
					start_[i] = ((Double) intermidiator.get(i)).floatValue();
					end_[i] = ((Double) end.get(i)).floatValue();
				}
				// The intermediate list goes through unconverted, as the raw Vector.
				AutomationGestures.dragPath(widgetPath, start_, intermidiate, end_);
			}
		} else if (api_name == "scrollToWidget") {
			if (params.length > 0 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationGestures.focusHierarchy(AutomationUtil.getWidgetNames(params[0]));
			}
		} else if (api_name == "scrollToTop") {
			if (params.length > 0 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				JasmineAutomation.scrollToTop(AutomationUtil.getWidgetNames(params[0]));
			}
		} else if (api_name == "scrollToEnd") {
			if (params.length > 0 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				JasmineAutomation.scrollToBottom(AutomationUtil.getWidgetNames(params[0]));
			}
		}

		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;

	}

}

/*
 * Dispatches widget automation calls from scripts. getProperty and getWidgetProperty read a view
 * or script property through AutomationBridge, and touch replays a gesture through TouchSimulator.
 * scroll either drags along a path or scrolls by an amount through AutomationGestures, and
 * canScroll asks AutomationGestures whether scrolling is possible. The first argument is resolved
 * to widget names before any branch runs. Every call then waits through AutomationUtil's timeout
 * and, except for the three read-only calls, updates the last interaction time.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class WidgetAutomationLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		Vector start = null;
		Vector end = null;
		Vector middle = null;

		// Reads params[0] before any api's argument check; an empty params array yields null here
		// and is rejected by the LuaError below.
		String[] widgetPath = params.length > 0 ? AutomationUtil.getWidgetNames(params[0]) : null;
		float[] startPoint = null;
		float[] endPoint = null;

		String api_name = api.intern();
		// Cleared by the read-only calls so that only interactions refresh the last interaction
		// time.
		boolean isUpdateLastInteractionTimeRequired = true;
		if (api_name == "getProperty") {
			isUpdateLastInteractionTimeRequired = false;

			// Both property reads require exactly a non-nil table and a String; anything else is
			// logged and raised as LuaError 202.
			if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof String)) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			// Recomputed from the same argument as at the start, now that it is known to be a
			// table.
			widgetPath = AutomationUtil.getWidgetNames(params[0]);
			retValue = AutomationBridge.getViewProperty(widgetPath, (String) params[1]);

		}
		else if (api_name == "getWidgetProperty") {
			isUpdateLastInteractionTimeRequired = false;

			if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof String)) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			widgetPath = AutomationUtil.getWidgetNames(params[0]);
			retValue = AutomationBridge.getJsProperty(widgetPath, (String) params[1]);

		}
		else if (api_name == "touch") {
			// touch requires four arguments with a table first; each of the other three is
			// optional and may be any non-table value.
			if (params.length != 4 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT widget.touch Invalid number of arguments passed ");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}

			// A point table's list must hold at least two Doubles, the first two becoming x and y,
			// so {10, 20} gives [10.0, 20.0]; a point argument that is not a table leaves its
			// array null, and TouchSimulator receives that null.
			if (params[1] != null && params[1] instanceof LuaTable) {
				start = ((LuaTable) params[1]).list;
				startPoint = new float[2];
				for (int i = 0; i < 2; i++) {
					startPoint[i] = ((Double) start.get(i)).floatValue();
				}
			}
			if (params[2] != null && params[2] instanceof LuaTable) {
				// The middle list is passed on as the raw Vector, without conversion.
				middle = ((LuaTable) params[2]).list;
			}
			if (params[3] != null && params[3] instanceof LuaTable) {
				end = ((LuaTable) params[3]).list;
				endPoint = new float[2];
				for (int i = 0; i < 2; i++) {
					endPoint[i] = ((Double) end.get(i)).floatValue();
				}
			}
			TouchSimulator.performGesture(widgetPath, startPoint, middle, endPoint);
		}
		else if (api_name == "scroll") {
			// Four tables drag along the start, middle and end points; a table plus a number
			// scrolls by that number truncated by intValue, so 2.7 scrolls by 2; any other shape
			// throws LuaError 202 without logging.
			if (params.length == 4 && params[0] != LuaNil.nil && params[0] instanceof LuaTable && params[1] != LuaNil.nil && params[1] instanceof LuaTable && params[2] != LuaNil.nil && params[2] instanceof LuaTable
					&& params[3] != LuaNil.nil && params[3] instanceof LuaTable) {
				start = ((LuaTable) params[1]).list;
				middle = ((LuaTable) params[2]).list;
				end = ((LuaTable) params[3]).list;
				startPoint = new float[2];
				endPoint = new float[2];
				for (int i = 0; i < 2; i++) {
					startPoint[i] = ((Double) start.get(i)).floatValue();
					endPoint[i] = ((Double) end.get(i)).floatValue();
				}
				AutomationGestures.dragPath(widgetPath, startPoint, middle, endPoint);
			}
			else if (params.length == 2 && params[0] != LuaNil.nil && params[0] instanceof LuaTable && params[1] != LuaNil.nil && params[1] instanceof Double) {
				AutomationGestures.scrollWidget(widgetPath, ((Double) params[1]).intValue());
			}
			else
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
		}
		else if (api_name == "canScroll") {
			isUpdateLastInteractionTimeRequired = false;
			// canScroll requires a table and a Double, truncated by intValue, and returns whatever
			// AutomationGestures reports.
			if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof Double)) {
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT widget.canScroll Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			retValue = AutomationGestures.canScroll(widgetPath, ((Double) params[1]).intValue());
		}

		// Unknown api names also reach this point: they wait, update the interaction time and
		// return null.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		if (isUpdateLastInteractionTimeRequired)
			KonyMain.updateLastInteractionTime();
		return retValue;
	}

}

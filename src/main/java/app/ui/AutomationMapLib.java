/*
 * Bridges the kony.automation map calls of test scripts to JasmineAutomation. execute first
 * requires a widget path table, turns it into widget names through AutomationUtil.getWidgetNames,
 * then picks a branch by the interned api name. The click, clickOnPin, clickOnPinCallout and
 * dismissCallout branches share one check that a second table holds both lat and lon, and differ
 * only in the JasmineAutomation call; zoom takes a Double level. Bad argument shapes raise
 * LuaError 202 and missing coordinates 206; a call that raises neither waits out the automation
 * timeout, marks user interaction and returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationMapLib extends JSLibrary {

	public AutomationMapLib() {
	}

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		String api_name;
		float lat = 0;
		float lng = 0;
		String id = null;
		// Checked before any API name is matched, so even unrecognised names fail with 202 when no
		// widget path table comes first.
		if (!(params.length >= 1 && params[0] instanceof LuaTable)) {
			throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
		}
		// The path is resolved before the name is matched, so every call, known or not, converts
		// its first table even when no branch then uses it.
		String[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
		// Interning makes the == comparisons with the string literals below match by reference for
		// equal text.
		api_name = api.intern();
		boolean isUpdateLastInteractionTimeRequired = true;
		if (api_name == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "ENTER map.click ");
			// Apart from repeating the first-argument check, this guard demands exactly two
			// arguments with a non-nil table second; for example, a call with only the path, or
			// with a number as the second argument, fails with 202.
			if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof LuaTable)) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT map.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			// Both lat and lon are required; a missing one raises 206 before any tap.
			if (!(((LuaTable) params[1]).getTable("lat") != LuaNil.nil && ((LuaTable) params[1]).getTable("lon") != LuaNil.nil)) {
				throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
			}
			// Parsed from the string form and narrowed to float, which keeps about seven
			// significant digits. For example, 12.9715987 becomes roughly 12.971599.
			lat = (float) Double.parseDouble(((LuaTable) params[1]).getTable("lat").toString());
			lng = (float) Double.parseDouble(((LuaTable) params[1]).getTable("lon").toString());
			// The coordinates reach tapMapLocation as the narrowed floats, not as the script's
			// original numbers.
			JasmineAutomation.tapMapLocation(widgetPath, lat, lng);
			KonyApplication.getLogger().log(1, "JSAutomationAlertLib", " EXIT map.click via lat & long");
		} else if (api_name == "zoom") {
			// The zoom level must arrive as a Double. intValue() drops the fraction, so 12.7
			// becomes 12.
			if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof Double)) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			JasmineAutomation.setMapZoom(widgetPath, ((Double) params[1]).intValue());
		} else if (api_name == "clickOnPin") {
			if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof LuaTable)) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT map.clickOnPin Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			if (!(((LuaTable) params[1]).getTable("lat") != LuaNil.nil && ((LuaTable) params[1]).getTable("lon") != LuaNil.nil)) {
				throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
			}
			lat = (float) Double.parseDouble(((LuaTable) params[1]).getTable("lat").toString());
			lng = (float) Double.parseDouble(((LuaTable) params[1]).getTable("lon").toString());
			JasmineAutomation.tapMapPin(widgetPath, lat, lng);
		} else if (api_name == "clickOnPinCallout") {
			if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof LuaTable)) {
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT map.clickOnPinCallout Invalid number of arguments passed ");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			if (!(((LuaTable) params[1]).getTable("lat") != LuaNil.nil && ((LuaTable) params[1]).getTable("lon") != LuaNil.nil)) {
				throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
			}
			lat = (float) Double.parseDouble(((LuaTable) params[1]).getTable("lat").toString());
			lng = (float) Double.parseDouble(((LuaTable) params[1]).getTable("lon").toString());
			JasmineAutomation.showMapCallout(widgetPath, lat, lng);
		} else if (api_name == "dismissCallout") {
			if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof LuaTable)) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			if (!(((LuaTable) params[1]).getTable("lat") != LuaNil.nil && ((LuaTable) params[1]).getTable("lon") != LuaNil.nil)) {
				throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
			}
			lat = (float) Double.parseDouble(((LuaTable) params[1]).getTable("lat").toString());
			lng = (float) Double.parseDouble(((LuaTable) params[1]).getTable("lon").toString());
			JasmineAutomation.hideMapCallout(widgetPath, lat, lng);
		}
		// Runs for every API name, including ones no branch matched. retValue is never assigned,
		// so this always returns null.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		// Runs after the wait, so the app's last interaction time is refreshed once per call,
		// whether or not a branch matched.
		KonyMain.updateLastInteractionTime();
		return retValue;
	}
}

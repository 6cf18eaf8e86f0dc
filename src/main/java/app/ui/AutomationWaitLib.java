/*
 * Gives script code wait and status calls under one namespace. execute picks a branch by API name,
 * checks the argument count and types, and forwards to AutomationUtil helpers. It returns a
 * one-element array whose slot stays null for calls that yield no value.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JS library for the kony.automation namespace.
 */
public class AutomationWaitLib extends JSLibrary {
	public AutomationWaitLib() {
		super();
	}

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] args) {
		int duration;
		String[] widgetPath;
		Object[] retValue =  new Object[1];
		// Interning makes the == comparisons below match, because string literals are interned and
		// equal interned strings share one reference.
		String api_name = api.intern();
		if (api_name == "wait") {
			// Script numbers arrive as Double, and intValue truncates toward zero, so 2.9 sleeps
			// for 2.
			if (args.length > 0 && args[0] != LuaNil.nil && (args[0] instanceof Double)) {
				final Double d = (Double) args[0];
				duration = d.intValue();
				AutomationUtil.sleepFor(duration);
			} else {
				// Every argument failure in this class throws with code 202, whatever the actual
				// fault.
				throw new LuaError(202,"Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (api_name == "waitFor") {
			if ((args.length == 1) && (args[0] != LuaNil.nil)
					&& (args[0] instanceof LuaTable)) {
				widgetPath = AutomationUtil.getWidgetNames(args[0]);
				// With only a table argument the timeout passed is 0L. This is the same default
				// that waitForLoadingScreenToDismiss uses with no arguments.
				retValue[0] = AutomationUtil.waitForWidgetPath(widgetPath, 0L);
			} else if ((args.length == 2) && (args[0] != LuaNil.nil)
					&& (args[0] instanceof LuaTable) && (args[1] != LuaNil.nil)
					&& (args[1] instanceof Double)) {
				widgetPath = AutomationUtil.getWidgetNames(args[0]);
				final Double d = (Double) args[1];
				// longValue truncates a fractional timeout, so 1500.7 becomes 1500.
				retValue[0] = AutomationUtil.waitForWidgetPath(widgetPath, d.longValue());
			} else {
				throw new LuaError(202,"Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (api_name == "waitForAlert") {
			if ((args == null)) {
				AutomationUtil.waitForWidgets();
			} else if ((args.length == 1) && (args[0] != LuaNil.nil)
					&& (args[0] instanceof Double)) {
				final Double d = (Double) args[0];
				retValue[0] = AutomationUtil.waitForWidgetsTimeout(d.longValue());
			}
		} else if (api_name == "waitForAnimationToComplete") {
			if ((args[0] != LuaNil.nil)
					&& (args[0] instanceof LuaTable)) {
				widgetPath = AutomationUtil.getWidgetNames(args[0]);
				AutomationUtil.waitForAnimation(widgetPath);
			} else {
				throw new LuaError(202,"Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (api_name == "waitForMapToLoad") {
		} else if (api_name == "isLoadingScreenVisible") {
			// Takes no arguments, and the result is whatever isAppActive returns.
			retValue[0] = AutomationUtil.isAppActive();
		} else if (api_name == "waitForLoadingScreenToDismiss") {
			if ((args == null) || (args.length == 0)) {
				retValue[0] = AutomationUtil.waitForAppExit(0L);
			} else if ((args.length == 1) && (args[0] != LuaNil.nil)
					&& (args[0] instanceof Double)) {
				final Double d = (Double) args[0];
				retValue[0] = AutomationUtil.waitForAppExit(d.longValue());
			}
		}
		// Always a single-element array. Slot 0 stays null for wait, waitForAnimationToComplete,
		// waitForMapToLoad and any unmatched name.
		return retValue;
	}
}

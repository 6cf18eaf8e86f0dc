/*
 * Dispatches map widget operations from script code to the widget object passed as params[0].
 * execute sends getBounds and setCalloutVisibility straight to dispatchMapCall and returns its
 * result. Every other name is wrapped in a Runnable handed to
 * KonyMain.postToUiThreadReportingErrors, and execute returns null for it. dispatchMapCall checks
 * the count and types of the remaining arguments, logs the call, then invokes the matching
 * MapWidget method.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JS library for the kony.ui.Map namespace. params[0] is always cast to com.solvavo.api.ui.MapWidget
 * without a type check. Argument errors throw LuaError with code 11001.
 */
public class MapWidgetLib extends JSLibrary {
	public MapWidgetLib() {
		super();
	}

	@Override
	public String getNameSpace() {
		return "kony.ui.Map";
	}

	/**
	 * Runs one map API call by name. Only getBounds fills retValue, so every other branch and any
	 * unknown name returns null. Matching uses equals, so it does not depend on the caller
	 * interning the name.
	 */
	private Object[] dispatchMapCall(final String api_name, final Object[] params) {
		Object[] retValue = null;
		if (api_name.equals("navigateTo"))
		{
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing mapview.navigateTo() method");
			// navigateTo needs exactly three arguments: the widget, an index converted with type
			// code 1, and a flag converted with code 0.
			if (params == null || params.length != 3)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method", 11001);
			// The CommonUtil.convertType results are cast directly. A value of another type throws
			// ClassCastException rather than LuaError.
			int pid = ((Double) CommonUtil.convertType(params[1], 1)).intValue();
			// The flag is unboxed from the converted Boolean, so a null conversion result would
			// throw NullPointerException here.
			boolean enableAnimationsFlag = (Boolean) CommonUtil.convertType(params[2], 0);
			((com.solvavo.api.ui.MapWidget) params[0]).navigateTo(pid, enableAnimationsFlag);
		}
		else if (api_name.equals("navigateToLocation"))
		{
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing mapview.navigateToLocation() method");
			// Needs exactly four arguments: the widget, a location table cast without a type
			// check, and two flags at indexes 2 and 3.
			if (params == null || params.length != 4)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method", 11001);
			boolean animationFlag = (Boolean) CommonUtil.convertType(params[2], 0);
			boolean zoomFlag = (Boolean) CommonUtil.convertType(params[3], 0);
			((com.solvavo.api.ui.MapWidget) params[0]).navigateToLocation((LuaTable) params[1], animationFlag,
					zoomFlag);
		}
		else if (api_name.equals("addPolyline")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing addPolyline() method");
			// Exactly two arguments. The second is cast to LuaTable unchecked, and the polyline is
			// always added with a true flag.
			if (params == null || params.length != 2)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).addPolyline((LuaTable) params[1], true);
		} else if (api_name.equals("removePolyline")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing removePolyline() method");
			// The identifier is cast to String, so a numeric id throws ClassCastException.
			// removePolygon and removeCircle call toString instead.
			if (params == null || params.length != 2)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).removePolyline((String) params[1]);
		} else if (api_name.equals("dismissCallout"))
		{
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing dismissCallout() method");
			// Only the widget is required. With exactly two arguments the second is passed as the
			// location table, and any other count, including three or more, passes null.
			if (params == null || params.length < 1)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).dismissCallout((params.length == 2) ? (LuaTable) params[1] : null);
		} else if (api_name.equals("getBounds")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing getBounds() method");
			if (params == null || params.length < 1)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget getBounds() method", 11001);
			// The only branch that fills retValue. This is why execute runs getBounds directly; a
			// posted call's result would be discarded.
			retValue = new Object[1];
			retValue[0] = ((com.solvavo.api.ui.MapWidget) params[0]).getBounds();
		} else if (api_name.equals("clear")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing clear() method");
			if (params == null || params.length != 1)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget clear() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).clear();
		} else if (api_name.equals("addPolygon")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing addPolygon() method");
			// Unlike the exact-count checks above, this check accepts extra trailing arguments.
			// length <= 1 rejects a missing second argument, and instanceof also rejects nil and
			// null.
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).addPolygon((LuaTable) params[1], true);
		} else if (api_name.equals("removePolygon")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing removePolygon() method");
			// Accepts any value that is neither null nor nil and passes its toString. A Double 5.0
			// would therefore be sent as the string "5.0".
			if (params == null || params.length <= 1 || params[1] == null || params[1] == LuaNil.nil)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).removePolygon(params[1].toString());
		} else if (api_name.equals("addCircle")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing addCircle() method");
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addCircle() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).addCircle((LuaTable) params[1], true);
		} else if (api_name.equals("removeCircle")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing removeCircle() method");
			if (params == null || params.length <= 1 || params[1] == null || params[1] == LuaNil.nil)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).removeCircle(params[1].toString());
		} else if (api_name.equals("addPin")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing addPin() method");
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPin() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).addPin((LuaTable) params[1]);
		} else if (api_name.equals("addPins")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing addPins() method");
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPins() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).addPins((LuaTable) params[1]);
		} else if (api_name.equals("removePin")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing removePin() method");
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePin() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).removePin((LuaTable) params[1]);
		} else if (api_name.equals("removePins")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing removePins() method");
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePins() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).removePins((LuaTable) params[1]);
		} else if (api_name.equals("updatePin")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing updatePin() method");
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePin() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).updatePin((LuaTable) params[1]);
		} else if (api_name.equals("updatePins")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing updatePins() method");
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePins() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).updatePins((LuaTable) params[1]);
		} else if (api_name.equals("setCalloutVisibility")) {
			KonyApplication.getLogger().log(0,"JSMapLib", "Executing setCalloutVisibility() method");
			// Needs at least three arguments: a Boolean at index 1 and a LuaTable at index 2. This
			// branch runs directly from execute, not through the posted Runnable.
			if (params == null || params.length <= 2 || !(params[1] instanceof Boolean) || !(params[2] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method", 11001);
			((com.solvavo.api.ui.MapWidget) params[0]).setCalloutVisibility(((Boolean) params[1]).booleanValue(), (LuaTable) params[2]);
		} else if (api_name.equals("loadRawResourceStyle")) {
			KonyApplication.getLogger().log(1,
					"JSMapLib", " ENTER kony.map.ui.loadRawResourceStyle");
			// params[1] may be a String, Java null or LuaNil.nil. Any other type, or fewer than
			// two arguments, fails with code 11001. A nil value is passed on unchanged to the
			// widget.
			if (params == null || params.length <= 1 || (!(params[1] instanceof String) && (params[1]!=null && params[1]!=LuaNil.nil))) {
				KonyApplication.getLogger().log(1,
						"JSMapLib", " EXIT  kony.map.ui.loadRawResourceStyle via invalid args error code : 11001");
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget loadRawResourceStyle() method",
						11001);
			}
			// The callback is optional, and when it is absent or nil, null is passed. Any other
			// value that is not a Function is rejected before the widget is touched.
			if(params.length > 2 && params[2] != LuaNil.nil){
				if (!(params[2] instanceof Function)) {
					KonyApplication.getLogger().log(1,
							"JSMapLib", " EXIT  kony.map.ui.loadRawResourceStyle via expected type-function");
					throw new LuaError(
							"Invalid callback  passed to loadRawResourceStyle,Expected:Type-Function", 11001);
				}
				((com.solvavo.api.ui.MapWidget) params[0]).loadRawResourceStyle(
						params[1], params[2]);
			}else{
				((com.solvavo.api.ui.MapWidget) params[0]).loadRawResourceStyle(
						params[1], null);
			}
			// Only the success path reaches this EXIT log. Each error path logs its own EXIT line
			// before throwing.
			KonyApplication.getLogger().log(1,
					"JSMapLib", " EXIT kony.map.ui.loadRawResourceStyle");
		} else if (api_name.equals("setBounds")) {
			// setBounds and fitToBounds log nothing, unlike the other branches, but use the same
			// table check and error code.
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget setBounds() method",
						11001);
			((com.solvavo.api.ui.MapWidget) params[0]).setBounds(
					(LuaTable) params[1]);
		} else if (api_name.equals("fitToBounds")) {
			if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable))
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to Map widget fitToBounds() method",
						11001);
			((com.solvavo.api.ui.MapWidget) params[0]).fitToBounds(
					(LuaTable) params[1]);
		}
		return retValue;
	}

	@Override
	public final Object[] execute(final String api_name, final Object[] params) {
		// The final local is what the anonymous Runnable captures. Interning has no effect on
		// matching here because the comparisons use equals.
		final String api = api_name.intern();
		// Calls that return a value run directly; all others are posted via KonyMain
		if (api.equals("getBounds") ||	api.equals("setCalloutVisibility")) 
			return dispatchMapCall(api, params);
		else {
			// The value dispatchMapCall returns inside run is dropped. Any call that returns data
			// must therefore stay in the direct list above.
			KonyMain.postToUiThreadReportingErrors(new Runnable() {
				@Override
				public void run() {
					dispatchMapCall(api, params);
				}
			});
		}
		// Returned for every posted call, whatever dispatchMapCall produces for it.
		return null;
	}
}

/*
 * Exposes an APM metrics API to JavaScript. getMethods publishes the callable names,
 * createInstance builds the service object bound to a JS handle, and execute checks each call's
 * arguments before handing them to ApmDispatcher under a numeric command code. Failed checks throw
 * LuaError, with code 100 for too few arguments and 101 for a wrong type or value. Only getFlowTag
 * and getEventTracking hand a result back; every other call returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.ApmMetricsService;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class ApmMetricsLib extends JSLibrary{

	/**
	 * execute matches incoming names with == after interning them, which works because string
	 * literals are interned, so these fields must keep holding literal or interned values.
	 */
	private static String sessionIdApi = "setSessionId";
	private static String userIdApi = "setUserId";
	private static String eventConfigApi = "setEventConfig";
	private static String sendEventApi = "sendEvent";
	private static String setFlowTagApi = "setFlowTag";
	private static String clearFlowTagApi = "clearFlowTag";
	private static String getFlowTagApi = "getFlowTag";
	private static String reportErrorApi = "reportError";
	private static String reportHandledExceptionApi = "reportHandledException";
	private static String eventTrackingApi = "setEventTracking";
	private static String getEventTrackingApi = "getEventTracking";
	private static String flushEventsApi = "flushEvents";
	private static String sendCustomMetricsApi = "sendCustomMetrics";
	private static String setBatchSizeApi = "setBatchSize";

	/**
	 * This order is only what getMethods reports; the command codes sent to ApmDispatcher are
	 * hardcoded per branch in execute and do not follow it.
	 */
	public static final String methodNames[] = {
		sessionIdApi, userIdApi, eventConfigApi, sendEventApi, setFlowTagApi, clearFlowTagApi,
		getFlowTagApi, reportErrorApi, reportHandledExceptionApi, eventTrackingApi,
		getEventTrackingApi, flushEventsApi, sendCustomMetricsApi, setBatchSizeApi
	};

	/*
	Returns an array containing the names of the methods exposed to JavaScript.
	*/
	@Override
	public String[] getMethods() {
		return methodNames;
	}

	/*
	Creates the APM metrics service object and binds it to the given JavaScript object.
	*/
	@Override
	public Object createInstance(Object[] params, long jsObject) {
		// The variable is typed as KonyJSObject, so the cast to ApmMetricsService is needed to
		// attach the JS handle; because the catch rethrows, a null is never returned.
		KonyJSObject instance = null;
		try {
			instance = new ApmMetricsService(params);
			((ApmMetricsService)instance).setJSObject(jsObject);
		} catch(Exception e) {
			KonyApplication.getLogger().log(0, "JSAPMMetricsLib", "Exception while creating KonyAPMMetricsService object : "+ e.getMessage());
			throw new LuaError(103, "Error", e.getMessage());
		}
		return instance;
	}

	/*
	Called when one of the exposed methods is invoked from JavaScript. Validates the arguments
	and passes them on with the command index of the requested API.
	 */
	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] ret = null;
		// Interning makes the identity comparisons below match the static name fields; a name
		// matching none of them enqueues nothing and returns null.
		String api_name = api.intern();	

		if (api_name == sessionIdApi) {
			// setSessionId is forwarded as command 0 with no check on argument count or types.
			ApmDispatcher.enqueueCommand(0, params);
		} else if (api_name == userIdApi) {
			//Validating arguments
			if (params.length < 2) {
				throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");			
			}
			if (! (params[1] instanceof String)) {
				throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
			}	
			ApmDispatcher.enqueueCommand(1, params);
		} else if (api_name == eventConfigApi) {
			//Validating arguments
			if (params.length < 2) {
				throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");			
			}
			if (! (params[1] instanceof String)) {
				throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
			}
			// The reporting mode is compared case-insensitively, so "buffer" or "INSTANT" pass and
			// anything else throws 101; the two optional slots that follow must be Double when
			// present, e.g. a three-element array checks only slot 2.
			if (!((String)params[1]).equalsIgnoreCase("Buffer") && !((String)params[1]).equalsIgnoreCase("Instant")) {
				throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
			}
			if (params.length > 2 && ! (params[2] instanceof Double)) {
				throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
			}
			if (params.length > 3 && ! (params[3] instanceof Double) ) {
				throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
			}
			ApmDispatcher.enqueueCommand(2, params);
		} else if (api_name == sendEventApi) {
			//Validating arguments
			if (params.length < 2) {
				throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");			
			}
			// nil is rejected before toString is called; params[0] is cast to ApmMetricsService to
			// ask whether the event name is known, so a different object there makes the cast
			// throw.
			if (params[1] == LuaNil.nil || !((ApmMetricsService) params[0]).isKnownEvent(params[1].toString()) ) {
				throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
			}
			ApmDispatcher.enqueueCommand(3, params);
		} else if (api_name == setFlowTagApi) {
			//Validating arguments
			if (params.length < 2) {
				throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");			
			}
			if (! (params[1] instanceof String)) {
				throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
			}
			ApmDispatcher.enqueueCommand(4, params);
		} else if (api_name == clearFlowTagApi) {		
			// Codes are not sequential with the branch order: clearFlowTag uses 6 while getFlowTag
			// uses 5, and setBatchSize later jumps to 16.
			ApmDispatcher.enqueueCommand(6, params);
		} else if (api_name == getFlowTagApi) {
			// The value returned by enqueueCommand becomes the single value handed back to
			// JavaScript.
			Object flowTag = ApmDispatcher.enqueueCommand(5, params);
			ret = new Object[]{flowTag};
		} else if (api_name == reportErrorApi) {
			//Validating arguments
			if (params.length < 5) {
				throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");			
			}
			ApmDispatcher.enqueueCommand(7, params);
		} else if (api_name == reportHandledExceptionApi) {
			//Validating arguments
			if (params.length < 5) {
				throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");			
			}
			ApmDispatcher.enqueueCommand(8, params);
		} else if (api_name == eventTrackingApi) {
			//Validating arguments
			if (params.length < 2) {
				throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");			
			}
			// nil passes unchanged, while any other value must be a LuaTable.
			if (params[1] != LuaNil.nil) {
				if (! (params[1] instanceof LuaTable)) {
					throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
				}
			}
			ApmDispatcher.enqueueCommand(9, params);
		} else if (api_name == getEventTrackingApi) {
			Object events = ApmDispatcher.enqueueCommand(10, params);		
			ret = new Object[]{events};
		}else if (api_name == flushEventsApi) {
			ApmDispatcher.enqueueCommand(11, params);	
		} else if (api_name == sendCustomMetricsApi) {
			//Validating arguments
			if (params.length < 3) {
				throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");			
			}
			// Slot 1 must be a String and slot 2 a LuaTable; failing either one throws the same
			// 101 error.
			if (! (params[1] instanceof String) || ! (params[2] instanceof LuaTable)) {
				throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");
			}
			ApmDispatcher.enqueueCommand(12, params);
		} else if (api_name == setBatchSizeApi) {
			//Validating arguments
			if (params.length < 2) {
				throw new LuaError(100, "Error", "Invalid number of arguments to setBatchSize()");			
			}
			// Only a Double passes, so an Integer or a numeric String in slot 1 throws 101.
			if (! (params[1] instanceof Double)) {
				throw new LuaError(101, "Error", "Invalid type of parameters to setBatchSize()");
			}
			ApmDispatcher.enqueueCommand(16, params);
		} 	
		// Still null for every branch except the two getters.
		return ret;
	}
}

/*
 * Exposes a metrics service to scripts: createInstance wraps each script object in a new
 * MetricsServiceObject, and execute routes the three names in methodNames to that object, which
 * scripts pass back as the first argument. initWithServiceDoc requires at least four arguments
 * with a table in the fourth slot, then hands the whole array to initialize. The other two calls
 * quietly return null when their arguments are short or of the wrong type.
 */
package app.ui;

import com.solvavo.apm.MetricsServiceObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class ApmLibrary extends JSLibrary{
    private static String initServiceDocName = "initWithServiceDoc";
    private static String metricsServiceName = "getMetricsService";
    private static String clientParamsName = "setClientParams";
    
	public static String[] methodNames = {
		"initWithServiceDoc", "getMetricsService", "setClientParams"
	};
		
	public String[] getMethods(){
		return methodNames;
	}

	public String getNameSpace(){
		return null;
	}

	public Object createInstance(Object[] params, long jsObject){
		MetricsServiceObject metricsService = new MetricsServiceObject();
		metricsService.setJSObject(jsObject);
		return metricsService;
	}

	public Object[] execute(String api, Object params[]) throws LuaError {			
		Object[] ret = null;
		// Interning lets the == checks below match the interned string literals.
		String api_name = api.intern() ;

	    if(api_name == "initWithServiceDoc") {
	    	if (params.length <= 3) { 
	    		throw new LuaError(100, "Error", "Invalid number of arguments to initWithServiceDoc()"); 
	    	} else if (!(params[3] instanceof LuaTable)) { 
	            throw new LuaError(101, "Error","Invalid type of parameters to initWithServiceDoc()"); 
	        }

	        MetricsServiceObject inst = (MetricsServiceObject)params[0];
	        inst.initialize(params);
	    } else if(api_name == "getMetricsService") {
	    	if (params.length > 0) {
	    		MetricsServiceObject nativeServices =(MetricsServiceObject) params[0];
	    		Object reportingService = nativeServices.getMetricsService();
	    		ret = new Object[]{reportingService};
	    	}
	    } else if(api_name == "setClientParams") {
	    		if (params.length > 1 && params[1] instanceof LuaTable) {
	    			MetricsServiceObject nativeServices =(MetricsServiceObject) params[0];
	    			// Only the table's map part is passed on; any list entries in it are not.
	    			nativeServices.setClientParams(((LuaTable)params[1]).map);	
	    		}	        
	    }
	    return ret;
	}
}

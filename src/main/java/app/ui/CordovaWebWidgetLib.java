/*
 * Routes script calls on a Cordova browser widget, passed as the first argument, to the matching
 * widget method. execute chooses per api whether to call invokeWebViewMethod directly and return
 * its result, or to post it to the main thread and return null. invokeWebViewMethod checks the
 * widget argument and dispatches on the api string. It validates the arguments of loadData and
 * setSafeBrowsingResponse by throwing LuaError, and wraps each query result in a one-element
 * array.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.CordovaBrowserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class CordovaWebWidgetLib extends JSLibrary{

	/**
	 * Holds the array that the latest execute call returns.
	 */
	private Object[] pendingResult = null;
	
	private Object[] invokeWebViewMethod(String api,Object[] args){
		
		KonyApplication.getLogger().log(0, "JSCordovaWebWidgetLib", "Executing the method  : " + api);
		Object[] retValue = null;
		// A missing or nil widget argument ends the call with null before any api is matched.
		if(args == null || args.length == 0 ||args[0]==LuaNil.nil)
		return null;
		 if (api.equals("reload")) {
			 ((CordovaBrowserWidget) args[0]).reload();
	        } else if (api.equals("goBack")) {
	            ((CordovaBrowserWidget) args[0]).goBack2();
	        } else if (api.equals("goForward")) {
	            ((CordovaBrowserWidget) args[0]).goForward();
	        } else if (api.equals("canGoBack")) {
	            retValue = new Object[] {((CordovaBrowserWidget) args[0]).getCanGoBackward()};
	        } else if (api.equals("canGoForward")) {
	            retValue = new Object[] {((CordovaBrowserWidget) args[0]).getCanGoForward()};
	        } else if (api.equals("clearHistory")) {
	            ((CordovaBrowserWidget) args[0]).clearHistory();
	        }else if (api.equals("loadData")) {
				// loadData needs the widget and the content, and the content must be a String or
				// RawBytes. For example, (widget, "<p/>") loads with a null config.
				if (args.length <= 1) {
					throw new LuaError(101, "Error",
							"Invalid number of arguments");
				}
				if (!(args[1] instanceof String) && !(args[1] instanceof RawBytes)) {
					throw new LuaError(100, "Error",
							"Invalid type of parameters");
				}
				LuaTable dataConfig = null;
				// The optional third argument must be a table when present. Without it, dataConfig
				// stays null.
				if (args.length > 2) {
					if (!(args[2] instanceof LuaTable)) {
						throw new LuaError(100, "Error",
								"Invalid type of parameters");
					}
					dataConfig = (LuaTable) args[2];
				}
				((CordovaBrowserWidget) args[0]).loadHTML(args[1], dataConfig);
			} else if (api.equals("evaluateJavaScript")) {
					retValue = new Object[] { ((CordovaBrowserWidget) args[0]).evaluateScript(args[1].toString()) };
			} else if (api.equals("evaluateJavaScriptAsync")) {
					((CordovaBrowserWidget) args[0]).evaluateScriptAsync(args[1].toString(),args[2]);
			}
		 else if (api.equals("setSafeBrowsingResponse")) {
			 
			 // The flag is converted only when exactly four arguments arrive. A null conversion
			 // result fails the check below, just as a wrong count or wrong types do.
			 Object booleanObj = args.length == 4 ? CommonUtil.convertToBoolean(args[3]) : null;
             if(args.length!=4 || !(args[1] instanceof String) || !( args[2] instanceof Double) || booleanObj==null){
                 throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001);
             }
			 ((CordovaBrowserWidget) args[0]).reportRequest((String) args[1], ((Double)args[2]).intValue(), (Boolean) booleanObj);
		}
		 
		 // Only canGoBack, canGoForward and evaluateJavaScript fill retValue. Actions and
		 // unrecognised apis return null.
		 return retValue;
	}
	 
	public String getNameSpace() {
		return "kony.ui.CordovaWebWidget";
	}
	
	public Object[] execute(String api_name, Object[] args) {

		final String api = api_name.intern();
		final Object[] params = args;
		// These apis run on the calling thread, so their result is available when execute returns.
		// The others are posted to the main thread and produce no result, so execute returns
		// null for them.
		if (api.equals("canGoBack") || api.equals("canGoForward")
				|| api.equals("clearHistory") || api.equals("loadData") 
				|| api.equals("evaluateJavaScript") || api.equals("evaluateJavaScriptAsync")) {
				pendingResult  = invokeWebViewMethod(api, params);
		}else{
			// Cleared so a posted call returns null rather than the previous call's result.
			pendingResult = null;
			// The array returned by the posted call is discarded.
			KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				invokeWebViewMethod(api, params);
			}
		});
		}
		
		return pendingResult;
	}
}

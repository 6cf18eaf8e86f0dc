/*
 * Serves script calls in the kony.ui.WebWidget namespace. Most names are forwarded unchanged, with
 * their params, to a shared Library taken from WindowLibrary.fontLibrary().
 * setSafeBrowsingResponse is checked and applied here directly to the BrowserWidget passed as the
 * first argument. That call and unknown names return null.
 */
package app.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

public class WebWidgetLib extends JSLibrary {
	/**
	 * Static, so every instance shares it; the constructor sets it only while it is still null.
	 */
	private static Library library;
	
	public WebWidgetLib() {
		if (library != null) {
			return;
		}
		library = WindowLibrary.fontLibrary();
	}
	@Override
	public String getNameSpace() {
		return "kony.ui.WebWidget";
	}
	@Override
	public final Object[] execute(String api_name, Object[] params) {

		Object[] retValue = null;
		
		// Names are compared with equals, so matching does not depend on the interning.
		final String api = api_name.intern();
		if(api.equals( "reload")){
			retValue= library.execute("reload",params);
		}
		else if(api.equals( "goBack")){
			retValue= library.execute("goBack",params);
		}
		else if(api.equals( "goForward")){
			retValue= library.execute("goForward",params);
		}
		else if(api.equals( "canGoBack")){
			retValue= library.execute("canGoBack",params);
		}
		else if(api.equals( "canGoForward")){
			retValue= library.execute("canGoForward",params);
		}
		else if(api.equals( "clearHistory")){
			retValue= library.execute("clearHistory",params);
		}
		else if(api.equals( "loadData")){
			retValue= library.execute("loadData",params);
		}
		else if(api.equals( "evaluateJavaScript")){
			retValue= library.execute("evaluateJavaScript",params);
		}
		else if(api.equals( "evaluateJavaScriptAsync")){
			retValue= library.execute("evaluateJavaScriptAsync",params);
		}
		else if(api.equals( "setResponse")){
			retValue= library.execute("setResponse",params);
		}
		else if(api.equals( "setSafeBrowsingResponse")) {
			// Needs exactly four arguments: params[0] the callback helper, params[1] a String,
			// params[2] a Double (cut to int) and params[3] a value that CommonUtil.toBoolean maps to a
			// non-null Boolean.
			Object booleanObj = params.length == 4 ? CommonUtil.toBoolean(params[3]) : null;

			if(params.length != 4 || !(params[1] instanceof String) || !(params[2] instanceof Double) || booleanObj == null) {
				throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001);
			}

			// params[0] is cast without a type check; any other object fails with a
			// ClassCastException.
			com.solvavo.api.ui.BrowserWidget webWidget = (com.solvavo.api.ui.BrowserWidget)params[0];
			webWidget.setSafeBrowsingResponse((String)params[1], ((Double) params[2]).intValue(), ((Boolean)booleanObj).booleanValue());
		}
		else if(api.equals( "registerFileDownloadCallback")){
			retValue= library.execute("registerFileDownloadCallback",params);
		}
		
		// Null for setSafeBrowsingResponse and for any unrecognised name.
		return retValue;
			
	}

}

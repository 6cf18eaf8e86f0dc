/*
 * Bridges script code and an embedded web widget in both directions. executeJsFunction turns a
 * script table of arguments into a JavaScript argument list and runs the call in the widget on the
 * UI thread. callLuaFunction looks up a global script function by name and invokes it with the
 * table's list entries.
 */
package app.ui;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public class HybridWebBridge {
	
	public static void executeJsFunction(final BrowserWidget luaWeb, final String function, final LuaTable args) {
		// Builds a "javascript:" call of the function with its arguments and loads it in the web widget
		if (function != null && luaWeb != null ) {
			// Argument building and loadUrl both run inside the posted Runnable, so args is read
			// on the UI thread later, not at call time.
			KonyMain.postToUiThreadReportingErrors(new Runnable() {

				@Override
				public void run() {
					String jsonString = buildJsArgs(args);
					KonyApplication.getLogger().log(0 , "KonyHybridLuaInterface", "executeJSFunction(str,luatable) function="+ function +" jsonString="+jsonString);
					luaWeb.loadUrl("javascript:"+ function + "(" + jsonString + ")");
				}
				
			});

		}
	}
	
	/**
	 * Only the table's list part is used. For a list of "a", 5.0 and nil the result is
	 * 'a',5.0,null, and a null table gives an empty string, so the function is called with no
	 * arguments.
	 */
	private static String buildJsArgs(LuaTable table) {
		if(table == null) {
			return "";
		}
		StringBuilder jsFunArgs = new StringBuilder();
		Object arg = null;
		int tsize = table.list.size();

		for(int i = 0; i < tsize; i++) {
			arg = table.list.get(i);
			if(arg instanceof LuaTable) {
				jsFunArgs.append(JsonTableConverter.toJsonString((LuaTable)arg, 2));
			} else if(arg instanceof String || arg instanceof StringBuffer) {

				jsFunArgs.append("'");
					// Backslashes are escaped first so the backslashes added for quotes and line
					// breaks are not doubled again; for example it's becomes 'it\'s'.
					jsFunArgs.append(arg.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"));
				jsFunArgs.append("'");
			}
			else if (arg instanceof LuaNil) {
				jsFunArgs.append("null");
			} 
			else {
				jsFunArgs.append(arg);
			}
			if(i < tsize - 1) {
				jsFunArgs.append(",");
			}
		}	
        		
		return jsFunArgs.toString();
	}
	
	public static Object[] callLuaFunction(String funName, LuaTable args) {
		Object global = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal(funName);
		// A missing name, or a global that is not a function, returns null without calling
		// anything.
		Function luaFun = global instanceof Function ? (Function) global : null;
		if(luaFun != null) {
			Object[] args_va = null;
			if(args != null) {
				args_va = new Object[args.list.size()];
				for (int i = 0; i < args.list.size(); i++) {
					args_va[i] = args.list.get(i);
				}	
			}
			// A script error is logged with its stack trace and swallowed, so the caller gets
			// null, as when the function is not found.
			try {
				return luaFun.execute(args_va);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyHybridLuaInterface",
						Log.getStackTraceString(e));
			}
		}
		return null;
	}

}

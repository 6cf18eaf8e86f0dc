/*
 * Routes three script calls to different execution contexts: a named function runs in the SPA or
 * TC context through HybridContexts, or natively through HybridWebBridge. Each runner takes the
 * function name first and an optional data table second, and returns whatever the target returns.
 * Null or empty inputs, a null or nil first argument, and unknown api names all give null.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class HybridContextLib extends JSLibrary {

	private static String spaContextApi = "executeFunctionInSPAContext";
	private static String tcContextApi = "executeFunctionInTCContext";
	private static String nativeContextApi = "executeFunctionInNativeContext";

	private Object[] runInSpaContext(Object[] inputs) {
		// A missing or nil second argument is passed on as null rather than rejected.
		if (inputs != null && inputs.length != 0) {
			if (inputs[0] != null && inputs[0] != LuaNil.nil) {
				String property;
				if (inputs.length > 1 && inputs[1] != null && inputs[1] != LuaNil.nil) {
					// The casts expect a String name and LuaTable data; other types raise
					// ClassCastException.
					property = (String) inputs[0];
					LuaTable data = (LuaTable) inputs[1];
					return com.solvavo.api.ui.HybridContexts.executeInSpaContext(property, data);
				} else {
					property = (String) inputs[0];
					return com.solvavo.api.ui.HybridContexts.executeInSpaContext(property, null);
				}

			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Uses the same argument rules as runInSpaContext, but calls HybridContexts.executeInTcContext.
	 */
	private Object[] runInTcContext(Object[] inputs) {
		if (inputs != null && inputs.length != 0) {
			if (inputs[0] != null && inputs[0] != LuaNil.nil) {
				String property;
				if (inputs.length > 1 && inputs[1] != null && inputs[1] != LuaNil.nil) {
					property = (String) inputs[0];
					LuaTable data = (LuaTable) inputs[1];
					return com.solvavo.api.ui.HybridContexts.executeInTcContext(property, data);
				} else {
					property = (String) inputs[0];
					return com.solvavo.api.ui.HybridContexts.executeInTcContext(property, null);
				}

			} else {
				return null;
			}
		}
		return null;
	}

	private Object[] runInNativeContext(Object[] inputs) {
		if (inputs != null && inputs.length != 0) {
			if (inputs[0] != null && inputs[0] != LuaNil.nil) {
				if (inputs.length > 1 && inputs[1] != null && inputs[1] != LuaNil.nil) {
					String property = (String) inputs[0];
					LuaTable data = (LuaTable) inputs[1];
					return HybridWebBridge.callLuaFunction(property, data);
				} else {
					String property = (String) inputs[0];
					return HybridWebBridge.callLuaFunction(property, null);
				}

			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public Object[] execute(String api, Object[] inputs) {
		Object[] ret = null;

		String api_name = api.intern();
		// == works here because api is interned and the static fields hold literals, which share
		// the interned instance.
		if (api_name == spaContextApi) {
			ret = runInSpaContext(inputs);
		} else if (api_name ==  tcContextApi) {
			ret = runInTcContext(inputs);
		} else if (api_name == nativeContextApi) {
			ret = runInNativeContext(inputs);
		}
		return ret;
	}
	
	@Override
	public String getNameSpace() {
		return "kony.hybrid";
	}
}

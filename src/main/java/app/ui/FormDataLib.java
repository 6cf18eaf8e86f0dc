/*
 * Exposes a form-data object to scripts. createInstance creates a RequestParams, and execute
 * routes each method name to a helper that reads that instance from params[0] and the key, value
 * and optional file name from the later slots. append, set and delete return null, while the
 * queries wrap the RequestParams result in a one-element array. Nil or null key and value
 * arguments are forwarded as Java null. Missing key arguments and unknown method names both raise
 * LuaError 108.
 */
package app.ui;

import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public class FormDataLib extends JSLibrary {

	/**
	 * execute compares these with == after interning. That works because constants initialised
	 * from literals are interned strings.
	 */
	private static String APPEND_API = "append";
	private static String DELETE_API = "delete";
	private static String ENTRIES_API = "entries";
	private static String GET_API = "get";
	private static String GET_ALL_API = "getAll";
	private static String HAS_API = "has";
	private static String KEYS_API = "keys";
	private static String SET_API = "set";
	private static String VALUES_API = "values";
	
	private void appendItem(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return;
		String key = null;
		// append needs (instance, key, value). A fourth argument, when present and not nil, is
		// taken as the file name.
		if(pParams.length >= 3){
			if(pParams[1] != null && pParams[1] != LuaNil.nil){
				key = (String)pParams[1];
			}
			String value = null;
			if(pParams[2] != null && pParams[2] != LuaNil.nil){
				// A RawBytes value is passed to addRawFile, and the method returns before addParam
				// is reached.
				if(pParams[2] instanceof RawBytes) {
					((RequestParams)pParams[0]).addRawFile(key, (RawBytes)pParams[2]);
					return; // fileName is not used for RawBytes values
				}
				// Any other non-nil value must be a String, or the cast throws ClassCastException.
				value = (String)pParams[2];
			}
			String fileName = null;
			if(pParams.length > 3){
				if(pParams[3] != null && pParams[3] != LuaNil.nil){
					fileName = (String)pParams[3];
				}
			}
			((RequestParams)pParams[0]).addParam(key, value, fileName);
		}else{
			throw new LuaError("Invlaid number of arguments", 108);
		}
	}
	
	
	/**
	 * Uses the same argument layout as append but calls setParam and has no RawBytes branch, so a
	 * byte value fails at the String cast.
	 */
	private void setItem(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return;
		String key = null;
		if(pParams.length >= 3){
			if(pParams[1] != null && pParams[1] != LuaNil.nil){
				key = (String)pParams[1];
			}
			String value = null;
			if(pParams[2] != null && pParams[2] != LuaNil.nil){
				value = (String)pParams[2];
			}
			String fileName = null;
			if(pParams.length > 3){
				if(pParams[3] != null && pParams[3] != LuaNil.nil){
					fileName = (String)pParams[3];
				}
			}
			((RequestParams)pParams[0]).setParam(key, value, fileName);
		}else{
			throw new LuaError("Invlaid number of arguments", 108);
		}
	}
	
	/**
	 * delete needs (instance, key). A nil key is forwarded to removeParam as null.
	 */
	private void deleteItem(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return;
		if(pParams.length >= 2){
			String key = null;
			if(pParams[1] != null && pParams[1] != LuaNil.nil){
				key = (String)pParams[1];
			}
			((RequestParams)pParams[0]).removeParam(key);
		}else{
			throw new LuaError("Invlaid number of arguments", 108);
		}
	}
	
	/**
	 * entries takes no key and does not check the argument count. The whole parameter set is
	 * converted in one go by toLuaTable.
	 */
	private Object[] getEntries(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return null;
		return new Object[]{((RequestParams)pParams[0]).toLuaTable()};
	}
	
	private Object[] getItem(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return null;
		if(pParams.length >= 2){
			String key = null;
			if(pParams[1] != null && pParams[1] != LuaNil.nil){
				key = (String)pParams[1];
			}
			return new Object[]{((RequestParams)pParams[0]).getParam(key)};
		}else{
			throw new LuaError("Invlaid number of arguments", 108);
		}
	}
	
	/**
	 * Returns the Boolean from hasParam wrapped in the result array.
	 */
	private Object[] hasItem(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return new Object[]{false};
		if(pParams.length >= 2){
			String key = null;
			if(pParams[1] != null && pParams[1] != LuaNil.nil){
				key = (String)pParams[1];
			}
			return new Object[]{((RequestParams)pParams[0]).hasParam(key)};
		}else{
			throw new LuaError("Invlaid number of arguments", 108);
		}
	}
	
	private Object[] getKeys(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return null;
		return new Object[]{((RequestParams)pParams[0]).getParamNames()};
	}
	
	private Object[] getValues(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return null;
		return new Object[]{((RequestParams)pParams[0]).getAllValues()};
	}
	
	/**
	 * getAll returns everything getParamValues gives for the key, whereas get returns the single
	 * result of getParam.
	 */
	private Object[] getAllItems(Object[] pParams){
		if(pParams[0] == null && pParams[0] == LuaNil.nil)
			return null;
		if(pParams.length >= 2){
			String key = null;
			if(pParams[1] != null && pParams[1] != LuaNil.nil){
				key = (String)pParams[1];
			}
			return new Object[]{((RequestParams)pParams[0]).getParamValues(key)};
		}else{
			throw new LuaError("Invlaid number of arguments", 108);
		}
	}
	
	@Override
	public String getNameSpace() {
		return null;
	}
	@Override
	public String[] getMethods() {
		return null;
	}
	
	@Override
	public Object[] execute(String api_name, Object[] params) {
		Object ret[] = null;
		// Interning lets the == comparisons against the interned constants above succeed for equal
		// strings that came from elsewhere.
		api_name = api_name.intern();
		if (api_name == APPEND_API) {
			appendItem(params);
		}else if (api_name == DELETE_API) {
			deleteItem(params);
		}else if (api_name == ENTRIES_API) {
			ret = getEntries(params);
		}else if (api_name == GET_API) {
			ret = getItem(params);
		}else if (api_name == GET_ALL_API) {
			ret = getAllItems(params);
		}else if (api_name == HAS_API) {
			ret = hasItem(params);
		}else if (api_name == KEYS_API) {
			ret = getKeys(params);
		}else if (api_name == SET_API) {
			setItem(params);
		}else if (api_name == VALUES_API) {
			ret = getValues(params);
		}else{
			// Any name not matched above raises error 108.
			throw new LuaError("No such smethod error", 108);
		}
		return ret;
	}
	
	/**
	 * Every script-side construction gets a fresh RequestParams. The constructor arguments and the
	 * JS object handle are not used.
	 */
	@Override
	public Object createInstance(Object[] pParams, long pJSObject) {
		return new RequestParams();
	}

}

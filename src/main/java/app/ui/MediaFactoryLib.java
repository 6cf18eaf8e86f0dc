/*
 * Creates media players and audio recorders for script calls in the media namespace. execute
 * interns the requested name, compares it by reference with three static name fields and calls the
 * matching factory routine. Each routine returns null when no arguments are given and throws
 * LuaError code 100 when the first argument has the wrong type. Otherwise it hands the whole
 * params array to KonyJSVM.createJSObject, and execute wraps the result in a one-element array.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public class MediaFactoryLib extends JSLibrary {

	/**
	 * These names are matched with == against an interned string, which works only because string
	 * literals are interned; assigning a non-literal string here would stop the match.
	 */
	private static String createFromFileName = "createFromFile";
	private static String createFromUriName = "createFromUri";
	private static String recordName = "record";
	
	/**
	 * Needs params[0] to be a FileHandle; the full params array, extra arguments included, goes to
	 * the "kony.media.Media" constructor.
	 */
	private MediaPlayerBridge createFromFile(Object[] params){
		
		if(params== null || params.length == 0){
			return null;
		}
		if (params[0] != null && params[0] instanceof FileHandle) {
			
			return (MediaPlayerBridge)KonyJSVM.createJSObject("kony.media.Media", params);
		}
		throw new LuaError( 100, "Error",
				"Input is null or Invalid input type passed to createFromFile,Expected :Object of type KonyFile");

	}
	
	private MediaPlayerBridge createFromUri(Object []params){
		
		if(params == null || params.length == 0){
			return null;
		}
		if (params[0] != null && params[0] instanceof String) {
			return (MediaPlayerBridge)KonyJSVM.createJSObject("kony.media.Media", params);
		}
		throw new LuaError( 100, "Error",
				"Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
	}
	
	/**
	 * params[1] is optional; when it is absent or not a LuaTable, the callbacks are not checked
	 * and creation goes ahead.
	 */
	private AudioRecorder createRecord(Object [] params){
		
		if(params== null || params.length == 0){
			return null;
		}
		
		if (params[0] != null && params[0] instanceof FileHandle) {
			LuaTable recordParams = null;
			Object onSuccessCallback = null;
			Object OnFailureCallback = null;
			if (params.length > 1 && params[1] != null && params[1] instanceof LuaTable) {
				 recordParams = (LuaTable) params[1];
				 onSuccessCallback = recordParams.getTable("onSuccess");
				 OnFailureCallback = recordParams.getTable("onFailure");
				// A value equal to LuaNil.nil passes; any other value must be a Function or the
				// call fails.
				if (onSuccessCallback != LuaNil.nil && !(onSuccessCallback instanceof Function)) {
					throw new LuaError( 100, "Error",
							"onSuccesscallback is null or invalid callback object  passed to record,Expected:Type Function ");
				}
				if (OnFailureCallback != LuaNil.nil && !(OnFailureCallback instanceof Function)) {
					throw new LuaError( 100, "Error",
							"OnFailureCallback is null or invalid callback object  passed to record,Expected:Type Function");
				}
			}
			return (AudioRecorder)KonyJSVM.createJSObject("kony.media.Record", params);
		}
		else{
			throw new LuaError( 100, "Error",
					"Input is null or Invalid input type passed to record,Expected:Type KonyFile");
		}
	}
	
	@Override
	public String getNameSpace() {
		
		return null;
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object ret = null;

		// Interning lets the == comparisons below match the literal name fields; an unknown api
		// leaves ret null, and only matched calls log an EXIT line.
		String api_name = api.intern();
		KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " ENTER kony.media." + api);
	
		if(api_name == createFromFileName){
			ret = createFromFile(params);
			KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + api);
		}
		else if(api_name == createFromUriName){
			ret = createFromUri(params);
			KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + api);
		}
		else if(api_name == recordName){
			ret = createRecord(params);
			KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + api);
		}
		// The result is always a one-element array, holding null when nothing matched or no
		// arguments were given.
		return new Object[] { ret };
	}

}

/*
 * Exposes play, pause, stop, seek, releaseMedia and setCallbacks under the namespace from
 * getNameSpace. Each call is forwarded to the MediaPlayerBridge passed as the first argument,
 * after the remaining arguments are converted and checked. createInstance builds those bridges.
 * Invalid argument types raise LuaError 100, while calls without a bridge and unknown names do
 * nothing and return null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 *  Core Media library implementation 
 *
 */
public class MediaLibrary extends JSLibrary {

	private static String playName = "play";
	private static String pauseName = "pause";
	private static String stopName = "stop";
	private static String seekName = "seek";
	private static String releaseMediaName = "releaseMedia";
	private static String setCallbacksName = "setCallbacks";
	
	/**
	 * Names reported by getMethods; execute matches the same literals.
	 */
	public static String[] methodNames = {playName,pauseName,stopName,seekName,releaseMediaName,setCallbacksName};
	

	public MediaLibrary() {

	}
	
	public String[] getMethods()
	{
	    return methodNames;	
	}

	public String getNameSpace() {
		return "kony.media";
	}

	public Object[] execute(String api,Object[] params) {
		KonyApplication.getLogger().log(1, "JSMediaLib", " ENTER kony.media." + api);

		//Get Mediaserver
		MediaPlayerBridge mplib = null;
		// With no arguments mplib stays null, and the call returns null before any api is
		// examined.
		if(params != null &&   params.length !=0){
			mplib = (MediaPlayerBridge) params[0];
		}
		MediaPlayerBridge mediaServer = (MediaPlayerBridge) mplib;
		if(mediaServer == null)
		{
			KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api + "via null mediaserver");
			return null;
		}
		// Interning lets the branches below compare with == against string literals, which Java
		// always interns.
		String api_name = api.intern();

		
		if(api_name == "play"){
			if(params.length  > 1  && params[1] !=null && params[1] != LuaNil.nil)
			{
				// convertType with 1 yields a Double or null. The count is truncated toward zero
				// and anything at or below -1 becomes -1, so 2.9 passes 2, -3.7 passes -1 and -0.5
				// passes 0.
				Object repeatVal = CommonUtil.convertType((Object) params[1],  1);
				if(repeatVal == null)
				{
					//error
					KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api + "via exception expected double");
					throw new LuaError(100  , "Error" , "Invalid repeat count Object passed to Play,Expected:Type-Double");
				}
				int repeatCount = ((Double)repeatVal).intValue();
				if(repeatCount <= -1)
				{
					repeatCount = -1;
				}
			
					mediaServer.playRepeated(repeatCount);
					KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api );
			}else{
				//play once 
				mediaServer.playRepeated(1);
			}
		}else if(api_name == "pause")
		{
			mediaServer.pause();
			KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api );
		}else if(api_name == "stop"){
			mediaServer.stop();
			KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api );
		}else if(api_name == "seek")
		{
			if(params.length  > 1  && params[1] !=null && params[1] != LuaNil.nil)
			{
				// The position is truncated the same way, so 12.8 passes 12 to seek. A missing or
				// nil position raises an error instead of using a default.
				Object seekPos = CommonUtil.convertType((Object) params[1],  1);
				if(seekPos == null)
				{
					//error
					KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api + "via exception expected double");
					throw new LuaError(100  , "Error" , "Invalid position Object  passed to seek,Expected:Type-Double");
				}
				int pos = ((Double)seekPos).intValue();
				
				mediaServer.seek(pos);
				KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api );
			}else{
				//error
				KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api + "via exception seek position not passed");
				throw new LuaError(100  , "Error" , "Seek Seconds not  passed to seek API");
					
			}
		}else if(api_name == "releaseMedia")
		{
			mediaServer.release();
			KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api);
		}else if(api_name == "setCallbacks")	
		{
			LuaTable  callBacks = null;
			Object onPcallback = null;
			Object onCcallback = null;
			Object onFcallback = null;
			// Each of the three entries must be nil or a Function; any other value aborts with
			// LuaError 100 before setCallbacks runs, so no callback changes. Nil entries are
			// passed through as they are. When params[1] is not a table the call is ignored.
			if(params.length> 1 &&  params[1] !=null && params[1] instanceof LuaTable){
				 callBacks = (LuaTable) params[1];
				 onPcallback = callBacks.getTable("onProgressCallBack");
				 onCcallback = callBacks.getTable("onMediaCompleted");
				 onFcallback = callBacks.getTable("onMediaFailed");
				
				if(onPcallback != LuaNil.nil && !(onPcallback instanceof Function)){
					 throw new LuaError(100  , "Error" , "   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");
				}
				if(onCcallback != LuaNil.nil && !(onCcallback instanceof Function)){
					throw new LuaError(100  , "Error" , "  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
				}
				if(onFcallback != LuaNil.nil && !(onFcallback instanceof Function)){
					throw new LuaError(100  , "Error" , "Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");
				}
				mediaServer.setCallbacks( onPcallback,  onCcallback, onFcallback);
				KonyApplication.getLogger().log(1, "JSMediaLib",  " EXIT kony.media." + api );
			}
		}
		//Unimplemented API simply returns
		return null;
	}
	
	/**
	 * Each call builds a new MediaPlayerBridge from the constructor arguments and jsobject.
	 */
	public Object createInstance(Object[] params, long jsobject ){
	    return new MediaPlayerBridge(params, jsobject);
	}

}

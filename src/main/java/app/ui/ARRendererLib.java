/*
 * Bridges script calls in the kony.ui.ARRenderer namespace to an ArWidget. execute interns the
 * method name, checks the argument count and types, then forwards to one ArWidget method per name,
 * casting the first argument to ArWidget in every branch. For add, hostCloudAnchor and
 * resolveCloudAnchor, the second argument is a LuaTable, and only the first element of its list
 * part is passed on. Bad arguments raise LuaError 100 for a wrong count or type, and 101 when even
 * the widget argument is missing. No branch assigns a return value, so every call returns null.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class ARRendererLib extends JSLibrary{
	public static String ADD_API = "add";
	public static String REMOVE_API = "remove";
	public static String START_RENDERING_API = "startRendering";
	public static String STOP_RENDERING_API = "stopRendering";
	public static String START_AR_IMAGE_DETECTION_API = "startARImageDetection"; 
	public static String STOP_AR_IMAGE_DETECTION_API = "stopARImageDetection"; 
	public static String HOST_CLOUD_ANCHOR_API = "hostCloudAnchor";
	public static String RESOLVE_CLOUD_ANCHOR_API = "resolveCloudAnchor";
	/**
	 * getMethods returns this array, but execute matches names against string literals, not
	 * against this array.
	 */
	public static String[] METHOD_NAMES = { ADD_API, REMOVE_API, START_RENDERING_API, STOP_RENDERING_API}; 
	
	@Override
	public String[] getMethods() {
		return METHOD_NAMES;
	}

	@Override
	public String getNameSpace() {
		return "kony.ui.ARRenderer";
	}
		
	@Override
	public Object[] execute(String pMethodName, Object[] pParams) {
		Object retValue[] = null;
		// Interning makes the == comparisons below work, because Java string literals are
		// interned. Without it, an equal but distinct String would fall through every branch and
		// the call would return null without doing anything.
		String api_name = pMethodName.intern();
		if (api_name == "add") {
			// add expects (widget, table). A missing or non-table second argument is rejected
			// before any cast is made.
			if (pParams.length < 2 || !(pParams[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method", 100);
			// Only the table's list part is read. A script call with {model} forwards list element
			// 0, while an empty list or a nil first element raises error 100.
			if (((LuaTable)pParams[1]).list.size() > 0) 
			{
				Object modelTable = ((LuaTable)pParams[1]).list.get(0);
				if (modelTable == LuaNil.nil)
				{
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method", 100);
				}
			    ((ArWidget)pParams[0]).addModel((LuaTable)modelTable);
			}
			else
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method", 100);
		}
		else if (api_name == "remove") {
			// remove hands the whole table to the widget rather than its first element, and it
			// does not require the list to be non-empty.
			if (pParams.length < 2 || !(pParams[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.remove method", 100);
			 ((ArWidget)pParams[0]).removeEntriesAsync((LuaTable)pParams[1]);
		}
		else if (api_name == "startRendering") {
			// Only the count is checked. A first argument that is not an ArWidget fails at the
			// cast with ClassCastException, not with a LuaError.
			if (pParams.length < 1)
				throw new LuaError("Invalid number of arguments to arRenderer.startRendering method", 101);
			((ArWidget)pParams[0]).resumeTracking();
		}			
		else if (api_name == "stopRendering") {
			if (pParams.length < 1)
				throw new LuaError("Invalid number of arguments to arRenderer.stopRendering method", 101);
			((ArWidget)pParams[0]).pauseTracking();
		}
		else if (api_name == "startARImageDetection") {
			// Image detection needs a config table and a callback Function. The whole config list
			// goes to addAnchors together with the callback, and an empty list is rejected with
			// error 100.
			if (pParams.length < 3 || !(pParams[1] instanceof LuaTable) || !(pParams[2] instanceof Function))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.startARImageDetection method", 100);
			Vector  config_array = ((LuaTable)pParams[1]).list;
			if (config_array.size() > 0) 
			{
				(  (ArWidget)pParams[0]).addAnchors( config_array, (Function)pParams[2]);
			}
			else
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.startARImageDetection method", 100);
		}
		else if (api_name == "stopARImageDetection") {
			if (pParams.length < 1)
				throw new LuaError("Invalid number of arguments to arRenderer.stopARImageDetection method", 101);
			((ArWidget)pParams[0]).clearAnchors();
		}
		else if (api_name == "hostCloudAnchor") {
			// Uses the same checks as add, but the first list element goes to addPlane.
			if (pParams.length < 2 || !(pParams[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method", 100);

			if (((LuaTable)pParams[1]).list.size() > 0) 
			{
				Object modelTable = ((LuaTable)pParams[1]).list.get(0);
				if (modelTable == LuaNil.nil)
				{
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method", 100);
				}
			    ((ArWidget)pParams[0]).addPlane((LuaTable)modelTable);
			}
			else
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method", 100);
		}
		else if (api_name == "resolveCloudAnchor") {
			// Uses the same checks as add, but the first list element goes to addFeature.
			if (pParams.length < 2 || !(pParams[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method", 100);
			if (((LuaTable)pParams[1]).list.size() > 0) 
			{
				Object modelTable = ((LuaTable)pParams[1]).list.get(0);
				if (modelTable == LuaNil.nil)
				{
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method", 100);
				}
			    ((ArWidget)pParams[0]).addFeature((LuaTable)modelTable);
			}
			else
				throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method", 100);
		}
		// This is still null on every path that reaches here.
		return retValue;
	}

}

/*
 * Connects a script-side user widget library to Java widgets. registerMaster checks a config table
 * and stores its namespace, class and template name. It then registers this library with the
 * script VM, once per template name. getClasses returns a child library named after the class,
 * with the method and property lists turned on. createInstance wraps the master controller for a
 * config that has an id in a UserWidgetWrapper. execute sends numbered API calls to invokeApi,
 * either at once or posted to the UI thread, and resetRegistry clears both name registries.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.UserWidgetWrapper;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Class that binds the jsobject of userwidget library to java object.
 * 
 *
 */
public class UserWidgetLib extends JSLibrary {
	private String nameSpace;
	private String className;
	private String templateName;
	/**
	 * getMethods and getProperties return null unless this is true. The no-arg constructor and
	 * registerMaster leave it false, while getClasses builds its child with true.
	 */
	private boolean exposeMembers = false;
	
	/**
	 * The case numbers in invokeApi match each name's index here, for example "animate" at 6 and
	 * "changeView" at 10. Reordering this array without renumbering the switch sends calls to the
	 * wrong branch.
	 */
	public static final String [] methodNames = {
		"setVisibility",
		"setFocus",
		"setEnabled", 
		"setGestureRecognizer",
		"addGestureRecognizer",
		"removeGestureRecognizer",
		"animate",
		"removeFromParent",
		"convertPointToWidget",
		"convertPointFromWidget",
		"changeView"
	};
	
	public static final String [] propertyNames = {
		"doLayout",
		"onTouchEnd",
		"onTouchMove",
		"onTouchStart",
		"anchorPoint",
		"backgroundColor",
		"bottom",
		"centerX",
		"centerY",
		"opacity",
		"right",
		"skin",
		"top",
		"width",
		"zIndex",
		"parent", "transform", "frame", "isVisible", "left", "maxHeight", "maxWidth", "minHeight", "minWidth", "height", "id", "focusSkin", "_konyControllerName","appName"
	};
	
	/**
	 * This registry is static and shared by every instance. getRegisteredNames uses it for every
	 * app type except 3.
	 */
	private static final Vector registeredNames = new Vector();

	/**
	 * 
	 * @param nameSpace
	 * @param className
	 * @param userWidgetTemplateName
	 * @param setPropertiesandMethods
	 */
	public UserWidgetLib(String nameSpace, String className, String userWidgetTemplateName, boolean setPropertiesandMethods) {
		this.nameSpace = nameSpace;
		this.className = className;
		this.templateName = userWidgetTemplateName;
		this.exposeMembers = setPropertiesandMethods;
	}
	
	public UserWidgetLib() {
	}

	/**
	 * 
	 * @param api
	 * @param params
	 */
	private Object [] invokeApi(int api, final Object[] params) {
		// This stays null, so branches that only break give the caller null. Branches that produce
		// a value return their own one-element array.
		Object[] returnObj = null;
		switch(api) {
		//setVisibility
		case 0:
			KonyApplication.getLogger().log(0, "JSUserWidgetLib", "Calling Widget .setvisibility");
			if(params[0] != null && params.length != 0) {
				// With a third parameter present, it goes to the two-argument setVisibility
				// overload.
				if(params.length > 2)
				((UserWidgetWrapper)params[0]).setVisibility(((Boolean)params[1]).booleanValue(), params[2]);
				else
					((UserWidgetWrapper)params[0]).setVisibility(((Boolean)params[1]).booleanValue());
					
			} else {
				throw new LuaError("Invalid parameters specified for widget setVisbility", 900);
			}
			break;
		//setFocus
		case 1:
			KonyApplication.getLogger().log(0, "JSUserWidgetLib", "Calling Widget .setfocus");
			if(params[0] != null && params.length != 0) {
				((UserWidgetWrapper)params[0]).setFocus();
			} else {
				throw new LuaError("Invalid parameters specified for widget setFocus", 900);
			}
			break;
			//setEnable
		case 2:
			KonyApplication.getLogger().log(0, "JSUserWidgetLib", "Calling Widget .setEnable");
			if(params[0] != null && params.length != 0) {
				// With exactly two params this sets the widget's enabled state. With more, a false
				// flag shows the LoadingScreen and true dismisses it.
				if(params.length == 2) {
					((UserWidgetWrapper)params[0]).setEnabled((Boolean)params[1]);
				}
				else if(!(Boolean)params[1]) {
					LoadingScreen appFgState = LoadingScreen.getInstance();
					// On the show path the third parameter must be a LuaTable. Its
					// "contenttobedisplayed" entry, when not nil, replaces the loading screen text
					// before show.
					final LuaTable luaTable = (LuaTable)params[2];
					final Object showingtext =luaTable.getTable("contenttobedisplayed");
					if(showingtext != LuaNil.nil)
						appFgState.setContentText(showingtext.toString());
					appFgState.show();
				}
				else
					LoadingScreen.getInstance().dismiss();

			} else {
				throw new LuaError("Invalid parameters specified for widget setEnabled", 900);
			}
			break;
			// setGestureRecognizer
		case 3: 
		case 4: // addGestureRecognizer keeping the same functionality in both cases
			if (params[0] != null && (params.length >= 4)) {
				// The gesture type arrives as a number, so it goes through its string form and is
				// cut to an int. For example, 2.0 becomes 2.
				int gestureType = (int) Double.parseDouble(params[1].toString());
				// A widget that is not an UserWidgetWrapper falls through to break, so the caller gets null.
				if( params[0] instanceof UserWidgetWrapper) {
					// Both setGestureRecognizer and addGestureRecognizer return the handleGesture
					// result to the caller wrapped in a single-element array.
					return new Object []{((UserWidgetWrapper)params[0]).handleGesture(gestureType,params[2],params[3])};
				}
			}
			else
				throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API", 900);
			break;
		// removeGestureRecognizer
		case 5: 
			if (params[0] != null && (params.length >= 2)) { 
				// validating parameter type 1(should be String: gesture ID ) will be managed in method defn.
				if( params[0] instanceof UserWidgetWrapper) {
					((UserWidgetWrapper)params[0]).reference.removeGesture(params[1]);
				}
			}
			else
				throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API", 900);
			break;
		case 6:
			KonyApplication.getLogger().log(0, "JSUserWidgetLib", "Calling Widget .animate");
			// The second parameter is the animation definition. The optional third and fourth are
			// the completion callback and context, and each defaults to LuaNil.nil when absent.
			if(params[0] != null && params.length !=1){
				Object completionScript = LuaNil.nil;
				Object context = LuaNil.nil;
				if(params.length >= 3){
					completionScript = params[2];
				}
				if(params.length >=4){
					context = params[3];
				}
				((UserWidgetWrapper)params[0]).setAnimation(params[1], completionScript,context);
			}else{
				throw new LuaError("Invalid parameters specified for widget animate()", 900);
			}
			break;
		case 7:
			KonyApplication.getLogger().log(0, "JSUserWidgetLib", "Calling Widget .removeFromParent");
			if(params[0] != null){
				return new Object[] {((UserWidgetWrapper)params[0]).removeFromParent()};
			}else{
				throw new LuaError("Invalid parameters specified for widget removeFromParent()", 900);
			}
		case 8:
			KonyApplication.getLogger().log(0, "JSUserWidgetLib", "ENTER convertPointToWidget() method");
			// Exactly three parameters are required: the widget and the two values passed on. This
			// check uses code 11001 rather than 900.
			if (params == null || params.length != 3)
				throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
			return new Object[] {((UserWidgetWrapper)params[0]).convertPointToWidget(params[1], params[2])};
		case 9:
			KonyApplication.getLogger().log(0, "JSUserWidgetLib", "ENTER convertPointFromWidget() method");
			if (params == null || params.length != 3)
				throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
			return new Object[] {((UserWidgetWrapper)params[0]).convertPointFromWidget(params[1], params[2])};
		// changeView: switches the user widget to another view
		case 10:
			// Switching passes this library's own templateName together with the requested view in
			// params[1].
			if (params[0] != null && (params.length >= 2)) { 
				if( params[0] instanceof UserWidgetWrapper) {
					((UserWidgetWrapper)params[0]).switchReference(this.templateName, params[1]);
				}
			}
			else
				throw new LuaError("Invalid parameters specified for widget changeView API", 900);
			break;
		}
		return returnObj;
	}
	
	/**
	 * Clears the static collections of registered master names.
	 */
	public static void resetRegistry(){
		// Both registries are cleared whatever the app type, so a later registerMaster can reuse
		// any template name.
		MasterRegistry.names.clear();
		registeredNames.clear();
	}
	
	@Override
	public String getNameSpace() {
		return this.nameSpace;
	}

	@Override
	public String[] getMethods() {
		if(exposeMembers) { 
			return UserWidgetLib.methodNames;
		}
		return null;
	}

	@Override
	public String[] getProperties() {
		if(exposeMembers) { 
			return UserWidgetLib.propertyNames;
		}
		return null;
	}

	@Override
	public Library[] getClasses() {
		
		// The child library uses className as both its namespace and class name. It keeps
		// templateName, so instances it creates start the right master controller.
		return new Library[] {
					new UserWidgetLib(this.className, this.className, this.templateName, true)
			   };
	}

	@Override
	public Object createInstance(Object[] args, long jsObject) {
		UserWidgetWrapper widgetWrapper = null;
		
		// args[0] must be the config table. Without an "id" entry, or when conversion yields null,
		// no wrapper is built and null is returned.
		LuaTable config = (LuaTable)args[0];
		
		Object id = null;
		if((id = config.getTable("id")) != LuaNil.nil) {
			
			id = CommonUtil.convertType(id, 2);
			
			if(id != null) {
				
				Object parent = null;
				
				// The master controller is started for this template and id, and the result must
				// be an AppLevelContainer for the cast below.
				parent = MvcUtils.initializeMasterController(this.templateName, id, args);
				
				AppLevelContainer appLevelView = (AppLevelContainer)parent;
				
				widgetWrapper = new UserWidgetWrapper(appLevelView, args);
				
				// Storing the jsObject handle ties the wrapper to its script object.
				widgetWrapper.setJSObject(jsObject);
				
			}
		}
		
		return widgetWrapper;
	}
	
	@Override
	public void configureInstance(Object instance) {
		// Applies the master contract to an instance after it is created.
		MvcUtils.setMasterContract(instance);
	}

	/**
	 * 
	 * @param args
	 * @throws LuaError
	 * 
	 */
	public void registerMaster(Object[] args) {
		// Error codes tell the failures apart: 100 is too few arguments or fewer than three table
		// entries, 102 is missing keys, 101 is a wrong type or empty value, and 103 is a duplicate
		// name.
		if(args == null || args.length == 0 || (args[0] instanceof LuaTable && ((LuaTable) args[0]).hashSize()<3))
			throw new LuaError(100, "Error", "Invalid number of arguments for kony.application.registerMaster()");

		LuaTable registerParams = (LuaTable)args[0];
		
		// Keys are checked on the raw map first, so a missing key gives 102 instead of failing the
		// type check.
		if(!(registerParams.map.containsKey("namespace") && registerParams.map.containsKey("classname") && registerParams.map.containsKey("name")))
			throw new LuaError(102, "Error", "Mandatory params are missing for kony.application.registerMaster()");

		Object namespace = registerParams.getTable("namespace");
		Object classname = registerParams.getTable("classname");
		Object uwName = registerParams.getTable("name");
		if(!(namespace instanceof String && classname instanceof String && uwName instanceof String))
			throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
		
		// The fields are assigned before vm.registerLibrary(this, ...) so the VM sees the new namespace and
		// class. They stay overwritten even if the name turns out to be a duplicate.
		templateName = (String)uwName;
		nameSpace = (String)namespace;
		className = (String)classname;
		
	 	// Empty strings pass the instanceof check, so they are rejected here under the same code
	 	// 101.
	 	if(nameSpace.isEmpty() || className.isEmpty() || templateName.isEmpty())
	 		throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
		
		// A duplicate name throws 103 without registering the library again. The name is added
		// only after the VM registration succeeds.
		if(!getRegisteredNames().contains(templateName)) {
			KonyJavaScriptVM vm = (KonyJavaScriptVM)KonyMain.getScriptVM();
			vm.registerLibrary(this, 2, false);
			getRegisteredNames().add(templateName);
		} else 
			throw new LuaError(103, "Error",  templateName +" is already registered");
		

		KonyApplication.getLogger().log((int)1, "JSUserWidgetLib", "EXIT registerMaster");
	}

	public Vector getRegisteredNames() {	
		// App type 3 keeps names in MasterRegistry.names instead of the static vector.
		// Registration and duplicate checks therefore see different sets depending on the app
		// type.
		if(KonyMain.getAppType() == 3){
			return MasterRegistry.names;
		}else{
			return registeredNames;
		}
	}

	@Override
	public Object[] execute(final int api, final Object[] params) {
		Object [] returnVal=null;
		// Each of the five names below is unboxed from this map, so all of them must have
		// positions in it.
		HashMap map = CommonUtil.methodPositions(this);
		// These five calls run at once on the calling thread so their results reach the caller.
		// Every other call is posted through KonyMain.postToUiThreadReportingErrors and returns null.
		if(api == ((Integer)map.get("removeFromParent")).intValue() 
		|| api == ((Integer)map.get("setGestureRecognizer")).intValue()
		|| api == ((Integer)map.get("addGestureRecognizer")).intValue()
		|| api == ((Integer)map.get("convertPointToWidget")).intValue()
		|| api == ((Integer)map.get("convertPointFromWidget")).intValue()) {
			// These calls skip the UI thread so their results can reach the caller.
			return invokeApi(api, params);
		}

		// For setVisibility, the isVisible property is written on the calling thread. It reflects
		// the new value before the posted call runs.
		if(api == 0 && params.length > 1 && params[0] != null) {
			((UserWidgetWrapper)params[0]).setReferenceProperty(LuaWidget.ATTR_WIDGET_ISVISIBLE, ((Boolean)(params[1])).booleanValue());
		}
		
		  // Every other call, including setVisibility, is posted to the UI thread. Exceptions from
		  // invokeApi are reported there rather than thrown to the caller.
		  KonyMain.postToUiThreadReportingErrors(new Runnable() {
            @Override
            public void run() {
                invokeApi(api, params);
            }
        });	
		// For posted calls this is always null.
		return returnVal;
	}
}

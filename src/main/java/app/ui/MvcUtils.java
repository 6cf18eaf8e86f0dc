/*
 * Bridges native widget code to the script VM's MVC layer by calling JavaScript functions stored
 * as globals under names such as _kony.mvc.navigate. Most wrappers look their function up on first
 * use, keep it in a static field, call it with the function's JS callback id and the arguments
 * packed into an Object array, and hand back the first returned value. A lookup that yields null
 * throws RuntimeException, while a failing call is logged and turns into null.
 * executeFunctionOnController instead rethrows and returns the whole result array, and
 * resetFunctions clears every cached function.
 */
package app.ui;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.Vector;

public class MvcUtils {
	/**
	 * Cache of script functions, one per wrapper; null means not looked up yet or not found, so
	 * the lookup is tried again on the next call. resetFunctions sets all fourteen back to null.
	 */
	static Function executeInJsContextFunction = null;
	static Function initializeSubViewControllerFunction = null;
	static Function initializeFormViewControllerFunction = null;
	static Function callFunctionOnClonedControllerFunction = null;
	static Function navigateFunction = null;
	static Function initializeMasterControllerFunction = null;
	static Function setMasterContractFunction = null;
	static Function destroyControllerFunction = null;
	static Function bindControllerFunction = null;
	static Function getClonedControllerFunction =null;
	static Function getClonedMasterControllerFunction =null;
	static Function bindMasterControllerFunction=null;
	static Function setPropertiesFunction=null;
	static Function changeViewFunction=null;
	/**
	 * Used to convert an object array to a vector object; returns null for a null array.
	 */
	public static Vector<Object> copyToVector(Object[] params) {
		if (params != null) {
			// Elements keep their order, so the script side sees params[0] first; capacity is
			// sized to the array.
			Vector<Object> newParams = new Vector<Object>(params.length);
			for (Object param : params)
				newParams.add(param);

			return newParams;
		}
		return null;
	}
	
	
    /**
     * Passes masterObject to _kony.mvc.getClonedController and returns the first value it gives
     * back, or null when it returns nothing or fails; a failure is logged with its stack trace.
     */
    public static Object getClonedController( Object masterObject) {
	if (getClonedControllerFunction == null) {
		// A global that is not a Function makes this cast throw ClassCastException outside the try
		// below, so it reaches the caller.
		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.getClonedController"); 
		getClonedControllerFunction = (Function) function;
	}
    if (getClonedControllerFunction != null) {
        try {
                        // call takes the function's own callback id along with the argument array.
                        long id = getClonedControllerFunction.getJSCallback();
                        Object[] values = new Object[1];
                        values[0]=masterObject;
                        Object[] retObject = getClonedControllerFunction.call(id,values, 0);

                        // A null and an empty result both give null; values after the first are
                        // dropped.
                        if (retObject == null) return null;
                        if (retObject.length <= 0) return null;
                        return retObject[0];

        } catch (Exception ex) {				
                // Errors from the script call are logged at level 2 and swallowed; the method then
                // falls through to return null.
                KonyApplication.getLogger().log(
                2, "KonyMVCUtils",
                                Log.getStackTraceString(ex));
        }
    }
    else{
       // Reached only when the global lookup gave null; unlike a failing call, this is not caught.
       throw new RuntimeException("_kony.mvc.getClonedController Function not found");
    }

    return null;
}
    /**
     * Same pattern as getClonedController, through _kony.mvc.getClonedMasterController: first
     * result, or null on an empty result or a logged failure.
     */
    public static Object getClonedMasterController( Object masterObject) {
	if (getClonedMasterControllerFunction == null) {
		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.getClonedMasterController"); 
		getClonedMasterControllerFunction = (Function) function;
	}
    if (getClonedMasterControllerFunction != null) {
        try {
                        long id = getClonedMasterControllerFunction.getJSCallback();
                        Object[] values = new Object[1];
                        values[0]=masterObject;
                        Object[] retObject = getClonedMasterControllerFunction.call(id,values, 0);

                        if (retObject == null) return null;
                        if (retObject.length <= 0) return null;
                        return retObject[0];

        } catch (Exception ex) {				
                KonyApplication.getLogger().log(
                2, "KonyMVCUtils",
                                Log.getStackTraceString(ex));
        }
    }
    else{
       throw new RuntimeException("_kony.mvc.getClonedMasterController Function not found");
    }

    return null;
}
    
    
    
    /**
     * Binds through _kony.mvc.bindController with masterObject as the only argument and returns
     * its first result or null.
     */
    public static Object bindController( Object masterObject) {
    	if (bindControllerFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.bindController"); 
    		bindControllerFunction = (Function) function;
    	}
        if (bindControllerFunction != null) {
            try {
                            long id = bindControllerFunction.getJSCallback();
                            Object[] values = new Object[1];
                            values[0]=masterObject;
                            Object[] retObject = bindControllerFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("_kony.mvc.bindController Function not found");
        }

        return null;
    }
    
    

    /**
     * Calls _kony.mvc.bindMasterController with the user widget, the master object and the
     * controller name in that order; the script receives them by position, so the order must stay.
     */
    public static Object bindMasterController( Object userwidget, Object masterObject, Object controllerName) {
    	if (bindMasterControllerFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.bindMasterController"); 
    		bindMasterControllerFunction = (Function) function;
    	}
        if (bindMasterControllerFunction != null) {
            try {
                            long id = bindMasterControllerFunction.getJSCallback();
                            Object[] values = new Object[3];
                            values[0]=userwidget;
                            values[1]=masterObject;
                            values[2]=controllerName;
                            Object[] retObject = bindMasterControllerFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("_kony.mvc.bindMasterController Function not found");
        }

        return null;
    }
	/**
	 * Walks from the widget up through getParent and returns the first widget, starting with the
	 * widget itself, whose _konyControllerName entry is not LuaNil.nil; null when the chain ends
	 * without one or the argument is null. A non-null argument must be a LuaWidget, else the cast
	 * throws ClassCastException.
	 */
	public static Object findControllerWidget(Object widget) {
		LuaWidget widg = null;
		if(widget != null){
			widg = (LuaWidget)widget;
			Object widgetObject = null;
			while(widg!=null)
			{
				// Any value other than LuaNil.nil marks this widget as the controller holder.
				if(widg.getTable("_konyControllerName")!=LuaNil.nil )
					widgetObject = (Object)widg ;
				// widgetObject is set only in the step just above, so the walk stops at the first
				// match.
				if(widgetObject != null) return widgetObject;
				widg = widg.getParent();
			}
		}
		return null;
	}
	/**
	 * Runs fun against the controller that owns the widget in params[0], passing all of params,
	 * the widget included, as a Vector. It returns the script's whole result array and rethrows
	 * every failure after logging it.
	 */
	public static Object[] executeFunctionOnController( Object fun, Object[] params) throws Exception{

        try {
                        // An empty params array makes this index throw, which the catch logs and
                        // rethrows.
                        Object controllerWidget = findControllerWidget(params[0]);
                        // A widget with no controller ancestor serves as the controller widget
                        // itself, so it must still be a LuaWidget for the cast below.
                        if(controllerWidget == null)
                            controllerWidget = params[0];
                        
                        // A clone id routes the call through
                        // _kony.mvc.callFunctionOnClonedController; a widget without one goes to
                        // _kony.mvc.executeInJsContext. Both receive the same three arguments.
                        if(((LuaWidget)controllerWidget).getCloneId() != null){
                        	if(callFunctionOnClonedControllerFunction == null){
                        		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.callFunctionOnClonedController");
                        		callFunctionOnClonedControllerFunction = (Function) function;
                        	}
                        	Function fun2 = callFunctionOnClonedControllerFunction;
                        	if(fun2 != null){
                        		long id = fun2.getJSCallback();
                        		Object[] values = new Object[3];
                        		values[0]=controllerWidget;
                        		values[1]=fun;
                        		values[2]=copyToVector(params);
                        		Object[] retObject = fun2.call(id, values, 0);
                        		return retObject;
                        	}
    						else {
    							// Thrown inside the try, so it is logged and rethrown like any
    							// call failure.
    							throw new RuntimeException("callFunctionOnClonedController Function not found");
    						}
                        	
                        }
				
						if(executeInJsContextFunction == null) {
							Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.executeInJsContext");
							executeInJsContextFunction = (Function) function;
						}
						Function fun2 = executeInJsContextFunction;
						if(fun2 != null){
							long id = fun2.getJSCallback();
                            Object[] values = new Object[3];
                            values[0]=controllerWidget;
                            values[1]=fun;
                            values[2]=copyToVector(params);
                            Object[] retObject = fun2.call(id,values, 0);
                            return retObject;
						}
						else {
							throw new RuntimeException("executeInJsContext Function not found");
						}

        } catch (Exception ex) {				
                KonyApplication.getLogger().log(
                2, "KonyMVCUtils", Log.getStackTraceString(ex));
                // Rethrown unchanged, so callers see the original exception type.
                throw ex;
        }
        

        
    }
	/**
	 * Calls _kony.mvc.initializeSubViewController with obj and returns its first result, or null
	 * on an empty result or a logged failure.
	 */
	public static Object initializeSubViewController( Object obj) {
    	if (initializeSubViewControllerFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.initializeSubViewController"); 
    		initializeSubViewControllerFunction = (Function) function;
    	}
        if (initializeSubViewControllerFunction != null) {
            try {
                            long id = initializeSubViewControllerFunction.getJSCallback();
                            Object[] values = new Object[1];
                            values[0]=obj;
                            Object[] retObject = initializeSubViewControllerFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("initializeSubViewController Function not found");
        }

        return null;
    }

    /**
     * Calls _kony.mvc.initializeFormViewController with obj; first result, or null on an empty
     * result or a logged failure.
     */
    public static Object initializeFormViewController( Object obj) {
    	if (initializeFormViewControllerFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.initializeFormViewController"); 
    		initializeFormViewControllerFunction = (Function) function;
    	}
        if (initializeFormViewControllerFunction != null) {
            try {
                            long id = initializeFormViewControllerFunction.getJSCallback();
                            Object[] values = new Object[1];
                            values[0]=obj;
                            Object[] retObject = initializeFormViewControllerFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("initializeFormViewController Function not found");
        }

        return null;
    }
    
    /**
     * Calls _kony.mvc.setMasterContract with obj; first result, or null on an empty result or a
     * logged failure.
     */
    public static Object setMasterContract( Object obj) {
    	if (setMasterContractFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.setMasterContract"); 
    		setMasterContractFunction = (Function) function;
    	}
        if (setMasterContractFunction != null) {
            try {
                            long id = setMasterContractFunction.getJSCallback();
                            Object[] values = new Object[1];
                            values[0]=obj;
                            Object[] retObject = setMasterContractFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("_kony.mvc.setMasterContract Function not found");
        }

        return null;
    }
    

    
    /**
     * Passes the template name, the template and masterParams as a Vector to
     * _kony.mvc.initializeMasterController; a null masterParams reaches the script as null through
     * copyToVector.
     */
    public static Object initializeMasterController( Object templateName, Object template,Object[] masterParams) {
    	if (initializeMasterControllerFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.initializeMasterController"); 
    		initializeMasterControllerFunction = (Function) function;
    	}
        if (initializeMasterControllerFunction != null) {
            try {
                            long id = initializeMasterControllerFunction.getJSCallback();
                            Object[] values = new Object[3];
                            values[0]=templateName;
                            values[1]=template;
                            values[2]=copyToVector(masterParams);
                            Object[] retObject = initializeMasterControllerFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");
        }

        return null;
    }

    

    /**
     * Forwards obj1 and obj2 in that order to _kony.mvc.navigate and returns its first result.
     */
    public static Object navigate( Object obj1, Object obj2) {
    	if (navigateFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.navigate"); 
    		navigateFunction = (Function) function;
    	}
        if (navigateFunction != null) {
            try {
                            long id = navigateFunction.getJSCallback();
                            Object[] values = new Object[2];
                            values[0]=obj1;
                            values[1]=obj2;
                            Object[] retObject = navigateFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("_kony.mvc.navigate Function not found");
        }

        return null;
    }
    
    
    /**
     * Calls _kony.mvc.destroyController with uuid; first result, or null on an empty result or a
     * logged failure.
     */
    public static Object destroyController(Object uuid) {
    	if (destroyControllerFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.destroyController"); 
    		destroyControllerFunction = (Function) function;
    	}
        if (destroyControllerFunction != null) {
            try {
                long id = destroyControllerFunction.getJSCallback();
                Object[] values = new Object[1];
                values[0]=uuid;
                Object[] retObject = destroyControllerFunction.call(id,values, 0);

                if (retObject == null) return null;
                if (retObject.length <= 0) return null;
                return retObject[0];

            } catch (Exception ex) {				
                KonyApplication.getLogger().log(
                2, "KonyMVCUtils",
                                Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("destroyController Function not found");
        }

        return null;
    }

    /**
     * Calls _kony.mvc.setProperties and reorders the arguments: obj1, obj2, then the widget obj
     * last.
     */
    public static Object updateMasterContract(LuaWidget obj, Object obj1, Object obj2) {
    	if (setPropertiesFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.setProperties"); 
    		setPropertiesFunction = (Function) function;
    	}
        if (setPropertiesFunction != null) {
            try {
                            long id = setPropertiesFunction.getJSCallback();
                            Object[] values = new Object[3];
                            values[0]=obj1;
                            values[1]=obj2;
                            values[2]=obj;
                            Object[] retObject = setPropertiesFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("updateMasterContract Function not found");
        }

        return null;
    }
    
    /**
     * The script gets the widget, its name, the params as a Vector and only then the new reference
     * view, so the last two Java parameters swap places in the argument array.
     */
    public static Object changeView(Object aUserWidgetObj, Object aUserWidgetName, Object aNewReferenceView,
			Object[] aUserWidgetParams){
    	if (changeViewFunction == null) {
    		Object function = ((KonyJavaScriptVM)KonyMain.getScriptVM()).getGlobal("_kony.mvc.changeView"); 
    		changeViewFunction = (Function) function;
    	}
        if (changeViewFunction != null) {
            try {
                            long id = changeViewFunction.getJSCallback();
                            Object[] values = new Object[4];
                            values[0]=aUserWidgetObj;
                            values[1]=aUserWidgetName;
                            values[2]=copyToVector(aUserWidgetParams);
                            values[3]=aNewReferenceView;
                            Object[] retObject = changeViewFunction.call(id,values, 0);

                            if (retObject == null) return null;
                            if (retObject.length <= 0) return null;
                            return retObject[0];

            } catch (Exception ex) {				
                    KonyApplication.getLogger().log(
                    2, "KonyMVCUtils",
                                    Log.getStackTraceString(ex));
            }
        }
        else{
           throw new RuntimeException("changeView Function not found");
        }

        return null;
    }
	/**
	 * Clears all fourteen cached functions, so each wrapper looks its global up again on its next
	 * call, from whatever script VM KonyMain then returns.
	 */
	public static void resetFunctions() {
		executeInJsContextFunction = null;
		initializeSubViewControllerFunction = null;
		initializeFormViewControllerFunction = null;
		callFunctionOnClonedControllerFunction = null;
		navigateFunction = null;
		initializeMasterControllerFunction = null;
		setMasterContractFunction = null;
		destroyControllerFunction = null;
        setPropertiesFunction=null;
        changeViewFunction = null;
        bindControllerFunction = null;
        getClonedControllerFunction = null;
        getClonedMasterControllerFunction = null;
        bindMasterControllerFunction = null;
	}

    /**
     * The template widget of a template name: the script's global value under the name, or what
     * the function under it returns; LuaNil.nil when the name gives no widget.
     */
    public static Object parseTemplate(Object name) {
        // String.valueOf turns a null name into the text "null", which is looked up like any other
        // name.
        Object value = ((KonyJavaScriptVM) KonyMain.getScriptVM()).getGlobal(String.valueOf(name));
        if (value instanceof Function) {
            try {
                // A template given as a function is run with no arguments and its first result
                // taken; no result gives LuaNil.nil.
                Object[] result = ((Function) value).execute(new Object[0]);
                value = result != null && result.length > 0 ? result[0] : LuaNil.nil;
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "MvcUtils", "template " + name + " failed: " + e);
                return LuaNil.nil;
            }
        }
        // Only LuaParentWidget values count as templates; a plain widget or any other value gives
        // LuaNil.nil.
        return value instanceof com.solvavo.api.ui.LuaParentWidget ? value : LuaNil.nil;
    }

    /** The widget a name (a dotted path of the script's globals) stands for, or null. */
    public static Object findWidget(Object name) {
        // Looks up through KonyJSVM's static getGlobal, not the KonyMain script VM used by the
        // other methods.
        Object value = com.solvavo.vmintf.KonyJSVM.getGlobal(String.valueOf(name));
        // Any value that is not a LuaWidget becomes null here, whereas parseTemplate reports a
        // miss as LuaNil.nil.
        return value instanceof LuaWidget ? value : null;
    }
}

/*
 * Serves widget API calls. toString returns a widget's properties text, the two all-forms gesture
 * recognizer calls are accepted as no-ops, and every other name is forwarded to a shared delegate
 * library.
 */
package app.ui;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class WidgetLibrary extends JSLibrary {

	/**
	 * Shared by all instances: the first constructor call fills it and later ones keep it.
	 */
	private static Library delegate = null;

	private static String gestureRecognizerApiName = "setGestureRecognizerForAllForms";
	private static String removeGestureRecognizerApiName = "removeGestureRecognizerForAllForms";
	
	public WidgetLibrary() {
		if(delegate !=null)
		{
			return;
		}
		delegate = WindowLibrary.widgetLibrary();
	}
	
	public String getNameSpace() {
		return "kony.widget";
	}
	
	private static String toStringApiName = "toString";

	public final Object[] execute(String api,Object[] params) {
		Object[] retValue = null;
		String api_name = api.intern();
		if((api_name == gestureRecognizerApiName) || (api_name == removeGestureRecognizerApiName))
		{
			//return no-op.
		}else if(api_name == toStringApiName){
			// Without a LuaWidget first argument, toString returns null.
			if(params != null && params.length > 0 && params[0] instanceof LuaWidget){
			String toString = ((LuaWidget)params[0]).getPropertiesInfo();
			retValue = new Object[]{toString};
			}
		}else {
			retValue = delegate.execute(api_name, params);
		}
		
		return retValue;
	}
	

	
}

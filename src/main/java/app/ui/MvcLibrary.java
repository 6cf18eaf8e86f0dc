/*
 * Exposes "_kony.mvc". showForm and destroyForm are forwarded as show and destroy to the form
 * library, and setAppLevelWidget registers a container as an app-level widget on KonyMain. Other
 * api names return null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class MvcLibrary extends JSLibrary {
    /**
     * Static, so every construction replaces the library shared by all instances.
     */
    private static Library library = null;
	public MvcLibrary() {
        library = WindowLibrary.formLibrary();
    }    
	@Override
	public String getNameSpace() {
		return "_kony.mvc";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		api = api.intern();

		if (api.equals("showForm")) {
			// just call the standard show
			retValue = library.execute("show", params);
		} else if (api.equals("destroyForm")) {
			// just call the standard destroy
			retValue = library.execute("destroy", params);
		} else if (api.equals("setAppLevelWidget")) {
			KonyApplication.getLogger().log(1, 
					"StandardLib", "ENTER kony.application.setAppLevelWidget");
			retValue = setAppLevelWidget(params);
			KonyApplication.getLogger().log(1, 
					"StandardLib", "EXIT kony.application.setAppLevelWidget");
		}
		return retValue;
	}
	/**
	 * Returns a status code in a one-element array: 8000 on success, 8001 with no arguments, 8002
	 * when the first argument is not a table, and 8003 when a type-1 call lacks an
	 * AppLevelContainer. A wrong container for any other type throws LuaError 101 instead.
	 */
	private Object[] setAppLevelWidget(Object[] params) {
		if (params.length < 1) {
			KonyApplication.getLogger().log(2, 
					"StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
			return new Object[] {8001};
		} else {
			Object param = params[0];
			if (param instanceof LuaTable) {
				
				// The table's type entry is converted to a Double and truncated to an int.
				int appLevelWidgetType = ((Double)CommonUtil.convertToType(((LuaTable)param).getTable("type"),1,2.0)).intValue();
				// Type 1 sets the alternate widget, and every other value sets the default one;
				// either way the container is flagged with setIsFromAppLevelWidget(true).
				if(1 == appLevelWidgetType){
					Object containerObject = ((LuaTable)param).getTable("container");
					if (containerObject instanceof AppLevelContainer) {
						KonyMain.alternateAppLevelWidget = (AppLevelContainer) containerObject;
						(KonyMain.alternateAppLevelWidget).setIsFromAppLevelWidget(true);
						return new Object[] {8000};
					} else {
						KonyApplication.getLogger().log(2, 
								"StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
						return new Object[] {8003};
					}
				}else{
					Object containerObject = ((LuaTable)param).getTable("container");
					if (containerObject instanceof AppLevelContainer) {
						KonyMain.defaultAppLevelWidget = (AppLevelContainer) containerObject;
						(KonyMain.defaultAppLevelWidget).setIsFromAppLevelWidget(true);
						return new Object[] {8000};
					} else {
						KonyApplication.getLogger().log(2,"StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
						throw new LuaError(101,"Error","Invalid arguments for kony.application.setAppLevelWidget");
					}
				}

			} else {
				KonyApplication.getLogger().log(2, 
						"StandardLib", "Invalid type of arguments for kony.application.setAppLevelWidget");
				return new Object[] {8002};
			}
		}
	}

}

/*
 * Handles global (empty-namespace) UI calls. Alert and dismissAlert go to a shared WindowLibrary,
 * createAnimation parses a table of animation steps, and makeAffineTransform builds a new JS
 * transform object. Unrecognized names return null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public class UiLibrary extends JSLibrary{
	private static Library library = null;
	/**
	 * The WindowLibrary is static and built only for the first instance; later constructions reuse
	 * it.
	 */
	public UiLibrary() {
		if (library != null) {
            return;
        }
		library = new WindowLibrary();
	}

	private Object[] createAnimation2(Object[] params) {
		KonyApplication.getLogger().log(1, "JSUILib", "ENTER kony.ui.createAnimation");
		// Exactly one non-null argument is required, or LuaError 900 is thrown. The argument is
		// then cast to LuaTable, and AnimationUtil parses its steps into a one-element result.
		if (params.length != 1 || null == params[0]) {
			throw new LuaError("Invalid parameters specified for widget createAnimation()", 900);
		} else {
			LuaTable input = (LuaTable)params[0];
			Object[] animationObject = {AnimationUtil.parseStepsFromObject((Object) input)};
			KonyApplication.getLogger().log(1, "JSUILib", "EXIT kony.ui.createAnimation");
			return animationObject;
		}
		
	}

	@Override
	public String getNameSpace() {
		return "";
	}

	@Override
	public final Object[] execute(String api_name, Object[] params) {
		Object[] retValue = null; 
		String api = api_name.intern();
		if (api.equals("Alert")) {
			retValue = library.execute("Alert", params);
		}
		else if (api.equals("createAnimation")) {
			retValue = createAnimation2(params);
		} else if (api.equals("makeAffineTransform")) {
			retValue = new Object[1];
			KonyApplication.getLogger().log(1, "JSUILib", "ENTER kony.ui.makeAffineTransform");
			retValue[0] = KonyJSVM.createJSObject("kony.ui.AnimationTransform",
					new Object[]{});
			KonyApplication.getLogger().log(1, "JSUILib", "EXIT kony.ui.makeAffineTransform");

		} else if (api.equals("dismissAlert")) {
			retValue = library.execute("dismissAlert", params);
		}

		return retValue;
	}
}

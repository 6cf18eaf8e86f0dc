/*
 * Serves the kony script namespace by passing the listed API names to one shared AppLifecycleLib,
 * built by the first constructor call with the app context. Conversion and type calls are logged
 * on entry and exit at level 1, while print is passed on with no logging. The two run-on-thread
 * calls hand a script function and an optional argument to ThreadUtils, and exitNativeSplashScreen
 * dismisses the splash on the current activity context. Names not listed return null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;

public class KonyCoreLibrary extends JSLibrary {

	/**
	 * Static, so every instance forwards to the same library, created only once.
	 */
	private static Library konyLibrary;

	public KonyCoreLibrary() {
		if (konyLibrary != null)
			return;
		konyLibrary = new AppLifecycleLib(KonyMain.getAppContext());
	}

	@Override
	public String getNameSpace() {
		return "kony";
	}

	@Override
	public Object[] execute(String api_name, Object[] params) {
		Object retValue[] = null;
		String api = api_name.intern();
		if(api.equals("convertToBase64"))
	    {
		KonyApplication.getLogger().log(1, "JSKonyLib", "ENTER kony.converttobase64");
		retValue = konyLibrary.execute("convertToBase64", params);
		KonyApplication.getLogger().log(1, "JSKonyLib", "EXIT kony.converttobase64");
	    }
	    else if(api.equals("convertToRawBytes"))
	    {
		KonyApplication.getLogger().log(1, "JSKonyLib", "ENTER kony.converttorawbytes");
		retValue = konyLibrary.execute("convertToRawBytes", params);
		KonyApplication.getLogger().log(1, "JSKonyLib", "EXIT kony.converttorawbytes");
	    }
	    else if(api.equals("print"))	
	    {
		retValue = konyLibrary.execute("print", params);
	    }
	    else if(api.equals("type"))
	    {	
		KonyApplication.getLogger().log(1, "JSKonyLib", "ENTER kony.type");
		retValue = konyLibrary.execute("type", params);
		KonyApplication.getLogger().log(1, "JSKonyLib", "EXIT kony.type");
	    }
	    else if(api.equals("convertRawBytes"))
	    {
		KonyApplication.getLogger().log(1, "JSKonyLib", "ENTER kony.convertrawbytes");
		retValue = konyLibrary.execute("convertRawBytes", params);
		KonyApplication.getLogger().log(1, "JSKonyLib", "EXIT kony.convertrawbytes");
	    }
	    else if(api.equals("runOnMainThread"))
	    { 
		// Does nothing unless the first param is a script Function. The second param, when
		// present, is passed along with it; otherwise null is passed.
		if (params.length > 0 && params[0] instanceof Function) {
		    KonyApplication.getLogger().log(1, "JSKonyLib", "ENTER kony.runOnMainThread");
			Function func = (Function)params[0];
			ThreadUtils.runOnMainThread(func, params.length > 1 ? params[1]: null);
		}
	    }
	    else if(api.equals("runOnWorkerThread"))
	    {
		if (params.length > 0 && params[0] instanceof Function) 
		{
			KonyApplication.getLogger().log(1, "JSKonyLib", "ENTER kony.runOnWorkerThread");
			Function func = (Function)params[0];
			// Same checks as above, but the function goes to the VM thread rather than the main
			// thread.
			ThreadUtils.runOnVmThread(func, params.length > 1 ? params[1]: null);
		}
	    }
	    else if(api.equals("exitNativeSplashScreen"))
	    {	
		KonyApplication.getLogger().log(1, "JSKonyLib", "ENTER kony.exitNativeSplashScreen");
	       KonyMain.getActContext().dismissSplash();
	    }
		// Null for the thread calls, the splash call and any unknown API.
		return retValue;
	}
}

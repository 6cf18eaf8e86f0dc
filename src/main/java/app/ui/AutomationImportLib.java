/*
 * Exposes a script-callable library under the "kony.automation" namespace. Its one handled api
 * passes its arguments to the application's automation manager to import scripts.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class AutomationImportLib extends JSLibrary
{

	public AutomationImportLib(){
		super();
	}
	
	public String getNameSpace() {
		return "kony.automation";
	}

	public Object[] execute(String api, Object[] args) {
	    Object[] retValue = null;
		String api_name = api.intern();
		// Interning lets == match the literal. Any other api name, or a null manager, does
		// nothing, and the call returns null.
		if(api_name == "importScripts"){
		    AutomationManager konyAutomationVM = KonyApplication.getAutomationManager();
		    if(konyAutomationVM != null){
		    	konyAutomationVM.importScripts(args);
		    } 
		} 
		return retValue;
	}

}

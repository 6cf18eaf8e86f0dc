/*
 * Routes automation client calls by name to the application's automation manager: running a test
 * script, connecting a client to a host and port, storing or reading the server address, and
 * switching script debugging. Each branch fetches the manager anew, so setIPAddress and
 * getIPAddress share its serverAddress field.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationClientLib extends JSLibrary {    
    
    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String method, Object[] parameters) {
        // Only getIPAddress returns a value. Other branches and unknown names return null.
        Object[] retValue = null;
        // Interning makes the == comparisons below match by content.
        String api_name = method.intern();
        if(api_name == "start") {
            // Runs only when KonyMain.automationEnabled and automationEnabled hold and KonyApplication.getAutomationManager()
            // exists. Otherwise nothing happens.
            if(KonyMain.automationEnabled && KonyApplication.automationEnabled && KonyApplication.getAutomationManager() != null)
                KonyApplication.getAutomationManager().runTestScript((String)parameters[0], (LuaTable)parameters[1]);
        }
		else if(api_name =="startAutomationClient") {
            // Needs at least two arguments, a string host and a numeric port; any other shape is
            // silently ignored. The port is truncated, so 8080.7 becomes 8080, and a third
            // argument is passed on as the config table.
            if(parameters.length >= 2 && parameters[0]!= LuaNil.nil && parameters[0] instanceof String && parameters[1]!=LuaNil.nil  && parameters[1] instanceof Double) {
                if(KonyMain.automationEnabled && KonyApplication.automationEnabled && KonyApplication.getAutomationManager() != null)
                    KonyApplication.getAutomationManager().connectClient((String)parameters[0], ((Double)parameters[1]).intValue(), parameters.length > 2 ? (LuaTable)parameters[2] : null);
            }
        }
        else if(api_name =="setIPAddress" ) {
            // Any other argument shape leaves the stored address unchanged.
            if(parameters.length == 1 && parameters[0] instanceof String)
                KonyApplication.getAutomationManager().serverAddress= (String)parameters[0];        
        }
        else if(api_name =="getIPAddress") {
            // Holds whatever address setIPAddress last stored on the manager.
            retValue =  new Object[]{KonyApplication.getAutomationManager().serverAddress};
        }
        else if ((api_name =="enableJSDebuggingInAutomationContext") && (parameters.length == 1) && (parameters[0] instanceof Boolean)) { 
                // The name and the argument shape are tested together, so a wrong argument simply
                // falls through and returns null.
                KonyApplication.getAutomationManager().setJSDebuggingEnabled(((Boolean)parameters[0]).booleanValue());  
        } 	
        return retValue;
    }
}

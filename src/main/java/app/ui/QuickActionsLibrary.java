/*
 * Exposes shortcut operations to the script layer: getMethods publishes the eight names in
 * apiNames, and execute routes a called name to a new AppShortcuts instance. Results are wrapped
 * in a one-element array. Remove, enable, disable, pin, unknown names and lists that come back
 * null all return null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

import java.util.ArrayList;

public class QuickActionsLibrary extends JSLibrary {
	
	private static String setApi		  = "setQuickActionItems";
	private static String getApi		  = "getQuickActionItems";
	private static String removeApi		  = "removeQuickActionItems";
	private static String getStaticApi	  = "getStaticQuickActionItems";
	private static String getPinnedApi	  = "getPinnedQuickActionItems";
	private static String enableApi 	  = "enableQuickActionItems";
	private static String disableApi 	  = "disableQuickActionItems";
	private static String requestPinApi   = "requestPinQuickActionItem";
	
	public static String apiNames[] = {setApi, getApi, removeApi, getStaticApi, getPinnedApi, enableApi, disableApi, requestPinApi};
	
	@Override
	public String getNameSpace(){
    	return "";
    }
	
    @Override
    public String[] getMethods(){
    	return apiNames;
    }
    
    @Override
    public Object[] execute(String methodName, Object[] params) {
        Object[] ret = null;
        AppShortcuts obj = new AppShortcuts();
	    KonyApplication.getLogger().log(1,"JSAppShortCutLib"," ENTER kony.forcetouch."+methodName);
	    // intern returns the pooled copy of the name, which is why the == checks below match the
	    // static literals. A name not in apiNames matches no branch, logs only the entry and
	    // returns null.
	    String apiName = methodName.intern();

            if (apiName == setApi) {
                // The return value of addQuickActions is passed back as the single result.
                ret = new Object[] {obj.addQuickActions(params)};	
                KonyApplication.getLogger().log(1,"JSAppShortCutLib"," EXIT kony.forcetouch."+methodName);
            } else if (apiName == getApi) {
            	ArrayList<String> dyanmicshortcut = obj.getDynamicShortcutIds();
                // A null list yields null rather than an array holding null.
                if (dyanmicshortcut != null) {
                    ret = new Object[] {dyanmicshortcut};
                }
                KonyApplication.getLogger().log(1,"JSAppShortCutLib"," EXIT kony.forcetouch."+methodName);
            }else if(apiName == removeApi){
            	obj.removeQuickActions(params);
            	KonyApplication.getLogger().log(1,"JSAppShortCutLib"," EXIT kony.forcetouch."+methodName);
            }else if(apiName == getStaticApi){
            	ArrayList<String> manifestShortcuts = obj.getManifestShortcutIds();
            	if (manifestShortcuts != null) {
                    ret = new Object[] {manifestShortcuts};
                }
                KonyApplication.getLogger().log(1,"JSAppShortCutLib"," EXIT kony.forcetouch."+methodName);
            }else if (apiName == getPinnedApi){
            	ArrayList<String>pinnedIcons  =  obj.getPinnedShortcutIds();
            	if (pinnedIcons != null) {
                    ret = new Object[] {pinnedIcons};
                }
                KonyApplication.getLogger().log(1,"JSAppShortCutLib"," EXIT kony.forcetouch."+methodName);
            }else if(apiName == enableApi){
            	obj.enableQuickActions(params);
            	KonyApplication.getLogger().log(1,"JSAppShortCutLib"," EXIT kony.forcetouch."+methodName);
            }else if(apiName == disableApi){
            	obj.disableQuickActions(params);
            	KonyApplication.getLogger().log(1,"JSAppShortCutLib"," EXIT kony.forcetouch."+methodName);
            }else if (apiName == requestPinApi){
            	// Pinning is not carried out: this branch only logs at level 0 and returns null.
            	KonyApplication.getLogger().log(0,"JSAppShortCutLib","PINNING IS NOT SUPPORTED FOR THIS RELEASE");
            }
        
        return ret;
    }
}

/*
 * Lets scripts send and await messages over the shared WebSocketSession. "sendMessage" and
 * "waitForMessage" first check that WebSocketSession.connected is true, then require a LuaTable as
 * the first argument; either failure logs and throws LuaError 203. sendMessage passes the table to
 * the session and returns null, while waitForMessage returns whatever the session's wait produces.
 * Any other api name returns null without logging or error.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class AutomationWebsocketLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		
		String api_name = api.intern();
		
		if (api_name.equals("sendMessage")) {
			KonyApplication.getLogger().log(1, "JSAutomationWebsocketLib", "ENTER api "+api_name);
			// The connection check comes before argument checks, so a disconnected session reports
			// that even when the arguments are also wrong.
			if(!WebSocketSession.connected) {
				KonyApplication.getLogger().log(2, "JSAutomationWebsocketLib", "WebSocket connection is not established");
				throw new LuaError(203, "Jasmine Exception", "WebSocket connection is not established");
			}
			if(params!=null && params.length>0 && params[0] instanceof LuaTable) {
				LuaTable message = (LuaTable)params[0];
				WebSocketSession.sendMessage(message);
			}
			else {
				KonyApplication.getLogger().log(2, "JSAutomationWebsocketLib", "Invalid params are passed to sendMessage API");
				throw new LuaError(203, "Jasmine Exception", "Invalid params are passed to sendMessage API");
			}
			KonyApplication.getLogger().log(1, "JSAutomationWebsocketLib", "EXIT api "+api_name);
		}
		else if(api_name.equals("waitForMessage")) {
			KonyApplication.getLogger().log(1, "JSAutomationWebsocketLib", "ENTER api "+api_name);
			if(!WebSocketSession.connected) {
				KonyApplication.getLogger().log(2, "JSAutomationWebsocketLib", "WebSocket connection is not established");
				throw new LuaError(203, "Jasmine Exception", "WebSocket connection is not established");
			}
			// The table is passed as the event selector; retValue is set only here, so it is the
			// sole call that returns data.
			if(params!=null && params.length>0 && params[0] instanceof LuaTable) {
				LuaTable eventName = (LuaTable)params[0];
				retValue = WebSocketSession.waitForMessage(eventName);
			}
			else {
				KonyApplication.getLogger().log(2, "JSAutomationWebsocketLib", "Invalid params are passed to sendMessage API");
				throw new LuaError(203, "Jasmine Exception", "Invalid params are passed to sendMessage API");
			}
			KonyApplication.getLogger().log(1, "JSAutomationWebsocketLib", "EXIT api "+api_name);

		}
		return retValue;
	}

}

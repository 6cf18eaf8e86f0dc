/*
 * Routes script calls under "kony.localnotifications" to LocalNotificationManager by api name:
 * create, cancel, setCallbacks and getNotifications. Only getNotifications returns a value, and
 * only setCallbacks reports an error code, which is checked after dispatch. Unknown api names do
 * nothing and return null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

public class LocalNotificationLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.localnotifications";
	}

	@Override
	public Object[] execute(String api_name, Object args[]) {

		Object ret_value[] = null;
		// Only setCallbacks changes this. Codes 1400 and 1401 become LuaErrors with codes 101 and
		// 102, while 0 or any other code returns normally.
		int errorCode = 0;
		String api = api_name.intern();

		KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " ENTER kony.localnotifications." + api);

		if(api.equals("create")) {
				LocalNotificationManager.createNotification(args);

		} else if (api.equals("cancel")) {

			LocalNotificationManager.cancelNotifications(args);

		} else if (api.equals("setCallbacks")) {
			errorCode = LocalNotificationManager.registerCallbacks(args);
			KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " EXIT kony.localnotifications.setCallbacks ");


		} else if (api.equals("getNotifications")) {
			ret_value = LocalNotificationManager.getNotifications();
			KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " EXIT kony.localnotifications.getNotifications ");

		}

		switch (errorCode) {
			case 1400:
				throw new LuaError("Invalid number of arguments for kony.localnotifications API's",
					101);

			case 1401:
				throw new LuaError("Illegal arguments for kony.push API's",
					102);
		}

		return ret_value;
	}
}

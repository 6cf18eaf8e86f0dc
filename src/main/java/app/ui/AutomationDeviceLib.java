/*
 * Exposes device automation calls under the kony.automation namespace. execute presses back or
 * rotates the device depending on the API name, then waits for widgets using the automation
 * timeout. Unless it rotated, it also updates the last interaction time, and it always returns
 * null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

public class AutomationDeviceLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {

		Object[] retValue = null;
		KonyApplication.getLogger().log(1, "JSAutomationDeviceLib", " ENTER device."+api);

		boolean isUpdateLastInteractionTimeRequired = true;
		// Interning lets the == checks below match the interned string literals.
		String api_name = api.intern();
		if (api_name == "deviceBack") {
			DeviceController.pressBack();
			KonyApplication.getLogger().log(1, "JSAutomationDeviceLib", " EXIT device."+api);
		}
		else if (api_name == "rotate") {
			isUpdateLastInteractionTimeRequired = false;
			// params[0] must be a Double; intValue truncates, so 90.9 becomes 90.
			DeviceController.rotate(((Double)params[0]).intValue());
			KonyApplication.getLogger().log(1, "JSAutomationDeviceLib", " EXIT device."+api);
		}
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());

		if(isUpdateLastInteractionTimeRequired) {
			KonyMain.updateLastInteractionTime();
		}

		return retValue;

	}

}

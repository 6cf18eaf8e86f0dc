/*
 * Reports whether Huawei Mobile Services is usable on the device. It looks up
 * HuaweiApiAvailability by reflection, so the code still runs when that library is absent.
 */
package app.ui;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;

public class HuaweiServicesCheck {

	public static Boolean isHuaweiServicesAvailable() {
		Object status = null;
		String huaweiApiAvailabilityString = "com.huawei.hms.api.HuaweiApiAvailability";

		try {
			Class huaweiApiAvailabilityClass = Class.forName(huaweiApiAvailabilityString);

			Method getInstanceMethod = huaweiApiAvailabilityClass.getMethod("getInstance");

			// getInstance is static, so the receiver passed to invoke is ignored.
			Object huaweiApiAvailabilityObject = getInstanceMethod.invoke(huaweiApiAvailabilityClass);

			Method isHuaweiServicesAvailableMethod = huaweiApiAvailabilityClass.getMethod("isHuaweiMobileServicesAvailable", new Class[] { Context.class });

			status = isHuaweiServicesAvailableMethod.invoke(huaweiApiAvailabilityObject, KonyMain.getAppContext());
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "HuaweiMobileServicesUtil", "HuaweiApiAvailability Class Not Available");
		}

		if (status != null) {
			int status_int = (Integer) status;
			KonyApplication.getLogger().log(0, "HuaweiMobileServicesUtil", "isHuaweiMobileServicesAvailable(): (0 for SUCCESS) status = " + status);

			// Only a status of 0, which the log line calls success, yields true; any other code
			// yields false.
			return (status_int == 0) ? true : false;
		} else {

			return false;
		}
	}

}

/*
 * Routes notification-settings script calls by name to NotificationSettings. Only createAction and
 * createCategory return values, and the other recognised names return null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class NotificationSettingsLib extends JSLibrary{

	@Override
	public String getNameSpace() {
		return "kony.notificationsettings";
	}

	@Override
	public Object[] execute(final String apiName, final Object[] params) {

		String api = apiName.intern();
		Object[] retValue = null;

		// Each call is logged before dispatch, including calls with unrecognised names.
		KonyApplication.getLogger().log(1, "JSNotificaitonSetingsLib"," EXIT kony.notificationSettings."+api);
		
		if(api.equals("createAction"))
		{
			retValue = NotificationSettings.createAction(params);
		}
		else if(api.equals("createCategory"))
		{
			retValue = NotificationSettings.createCategory(params);
		}
		else if(api.equals("registerCategory"))
		{
			NotificationSettings.registerCategory(params);
		}
		else if(api.equals("setProperties"))
		{
			NotificationSettings.setProperties(params);
		}
		else if(api.equals("setShowBadge"))
		{
			NotificationSettings.setShowBadge(params);
		}
		else if(api.equals("pickTitleAndDescriptionFromPushPayload"))
		{
			NotificationSettings.pickTitleAndDescriptionFromPushPayload(params);
		}

		// An unknown API name falls through every branch and returns null without raising an
		// error.
		return retValue;
	}

}

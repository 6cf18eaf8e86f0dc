/*
 * Adds and removes event listeners on UploadObject instances. createInstance builds an
 * UploadObject tied to the given JS object handle. execute forwards addEventListener or
 * removeEventListener, taking the target from the first argument, the event name from the second
 * and the listener from the third.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;

public class EventListenerLib extends JSLibrary {

	private static String addListenerApi = "addEventListener";
	private static String removeListenerApi = "removeEventListener";

	public static String[] methodNames = { addListenerApi, removeListenerApi };

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		UploadObject uploadObject = (UploadObject) params[0];
		String api_name = api;
		api_name = api_name.intern();
		if (api_name == addListenerApi) {
			uploadObject.addListener((String) params[1], params[2]);
		} else if (api_name == removeListenerApi) {
			uploadObject.removeListener((String) params[1], params[2]);
		}
		return retValue;
	}

	public Object createInstance(Object[] params, long jsObject) {
		UploadObject upload = new UploadObject(jsObject);
		return upload;
	}

}

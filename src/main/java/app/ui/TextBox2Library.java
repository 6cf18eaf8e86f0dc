package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class TextBox2Library extends JSLibrary {
	/**
	 * Shared library instance that serves the textbox2 APIs
	 */
	private static Library textbox2Library;

	/**
	 * Only the first instance makes the delegate (each call goes to the text box model's
	 * invokeApi). Later instances reuse the static field.
	 */
	public TextBox2Library() {
		if (textbox2Library != null) {
			return;
		}
		textbox2Library = new WidgetApiLibrary();
		
	}
	
	@Override
	public String getNameSpace() {
		return "kony.ui.textbox2";
	}

	@Override
	public final Object[] execute(String api_name, Object[] params) {
		Object retValue[] = null;
		String api = api_name.intern();
		if (api.equals("setSelection")) {
			retValue = textbox2Library.execute("setSelection", params);
		} else if (api.equals("getSelection")) {
			retValue = textbox2Library.execute("getSelection", params);
		}
		// Names other than setSelection and getSelection return null.
		return retValue;
	}
}

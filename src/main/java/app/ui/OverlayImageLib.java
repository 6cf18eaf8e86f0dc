package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class OverlayImageLib extends JSLibrary
{
	/**
	 * The delegate is static and shared by all instances, so only the first constructor call
	 * fetches it.
	 */
	private static Library delegate;


	public OverlayImageLib() {
		if(delegate != null ) {
			return;
		}
		delegate = WindowLibrary.imageLibrary();
	}


	/**
	 * implementing the getNameSpace API.
	 */
	@Override
	public String getNameSpace() {
		return "kony.ui.Image2";
	}

	/**
	 * Forwards the overlay widget APIs to the shared image library.
	 * @see Library#execute(String, Object[])
	 */
	@Override
	public final Object[] execute(String api_name, Object[] params) {
		Object[] retValue = null;
		String api = api_name.intern();
		// Only the two overlay APIs are forwarded. Every other name returns null without calling
		// the delegate.
		if (api.equals("addOverlayWidgets")){
			retValue = delegate.execute("addOverlayWidgets", params);
		}
		else if (api.equals("removeOverlayWidgets")){
			retValue = delegate.execute("removeOverlayWidgets", params);
		}
		return retValue;
	}
}

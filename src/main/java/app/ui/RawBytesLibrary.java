/*
 * Exposes RawBytes operations to scripts under the "kony.type" namespace and builds RawBytes
 * instances for them. execute takes the RawBytes as its first parameter and returns null when
 * params is empty or that entry is null. Otherwise it picks the operation by name and wraps a
 * non-null result in a one-element array.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;

public class RawBytesLibrary extends JSLibrary {

	private static String cloneApiName = "clone";
	private static String readAsTextApiName = "readAsText";
	private static String getResourcePathApiName = "getResourcePath";
	private static String clearApiName = "clear";
	private static String getContentTypeApiName = "getContentType";
	private static String libraryName = "JSRawBytesLib";
	
	private static final String[] methodNames = {readAsTextApiName, getResourcePathApiName};

	@Override
	public String[] getMethods() {
		// Lists only readAsText and getResourcePath, although execute also matches clear,
		// getContentType and clone.
		return methodNames;
	}
	public String getNameSpace() {
		return "kony.type";
	}

	
	public Object[] execute(String api_name, Object[] params) {
		Object retval = null;
		KonyApplication.getLogger().log(1, libraryName," ENTER kony.types.rawbytes."+api_name);
		int noOfParams = params.length;
		RawBytes  rawBytes = noOfParams >= 1? (RawBytes)params[0]:null;
		
		if(rawBytes==null)
			return null;
			
		// Interned API names are compared by reference
		final String api_selected = api_name.intern();
		if(api_selected == readAsTextApiName) {
			retval = rawBytes.readText();
			KonyApplication.getLogger().log(1, libraryName," EXIT kony.types.rawbytes."+api_name);
		}else if(api_selected == getResourcePathApiName) {
			retval = rawBytes.getLocation();
			KonyApplication.getLogger().log(1, libraryName," EXIT kony.types.rawbytes."+api_name);
		}else if(api_selected == clearApiName) {
			// clear leaves retval null, so the caller gets null and no EXIT line is logged.
			rawBytes.clear();
		}else if(api_selected == getContentTypeApiName) {
			retval = rawBytes.getContentType();
			KonyApplication.getLogger().log(1, libraryName," EXIT kony.types.rawbytes."+api_name);
		}else if(api_selected == cloneApiName) {
			retval = rawBytes.cloneToJSObject();
			KonyApplication.getLogger().log(1, libraryName," EXIT kony.types.rawbytes."+api_name);
		}
		// An unrecognized name also ends here, returning null rather than an error.
		return retval == null ? null : new Object[]{retval};
	}
	
	public Object createInstance(Object[] arguments, long globalKey) {
		RawBytes rb = null;
		if(arguments.length > 1) {
			int contentType =0;
			if(arguments[1] instanceof Double) {
				// A Double content type is truncated, so 2.7 gives 2. Any type other than Double
				// or Integer throws ClassCastException.
				contentType = ((Double)arguments[1]).intValue();
			} else {
				contentType = ((Integer)arguments[1]).intValue();
			}
			rb = new RawBytes(arguments[0], contentType , globalKey);
		} else {
			rb = new RawBytes(arguments[0], globalKey );
		}
		return rb;
	}

}

/*
 * Exposes one script method, parseFromString, through the JSLibrary hooks. createInstance wraps
 * the script object's handle in an XmlDomParser, and execute, given that parser as first argument,
 * parses the second argument and returns the result in a one-element array. Any other method name,
 * or a nil first argument, yields null.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

public class XmlDomLibrary extends JSLibrary{

	private static String parseMethodName = "parseFromString"; 
	public static String[] methodNames = {parseMethodName}; 

	@Override	
	public String[] getMethods() { 
		return methodNames; 
	}

	@Override 
	public String getNameSpace() { 
		return null; 
	}

	@Override
	public Object[] execute(String methodName, Object[] param) {
		Object val = null; 
		Object[] ret = null; 
		// Interning lets the == test below match the interned literal held in parseMethodName.
		methodName = methodName.intern(); 

		if(methodName == parseMethodName){ 
			if(param[0] != null && param[0] != LuaNil.nil){
				String str = null;
				String type = null;
				// A nil second argument passes null to parse.
				if(param[1] != null && param[1] != LuaNil.nil){
					str = (String) param[1];
				}
				if(param[2] != null && param[2] != LuaNil.nil){
					type = (String) param[2];
				}
				val = ((XmlDomParser)param[0]).parse(str);
				ret = new Object[]{val};
			}
		}
		return ret;
	}

	@Override 
	public Object createInstance(Object[] obj, long jsObject) { 
		XmlDomParser domObj = new XmlDomParser(jsObject);
		return domObj;
	}
}

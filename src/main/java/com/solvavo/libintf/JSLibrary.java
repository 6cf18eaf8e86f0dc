package com.solvavo.libintf;

/**
 * Default Library implementation: every method returns null or does nothing, so callers of a plain
 * instance get null results; a call by name goes to execute(int) with the name's position in
 * getMethods().
 */
public class JSLibrary implements Library{

	@Override
	public Object[] execute(String api, Object[] params) {
		String[] methods = getMethods();
		for (int n = 0; methods != null && n < methods.length; n++) {
			if (methods[n].equals(api)) {
				return execute(n, params);
			}
		}
		return null;
	}

	@Override
	public Object[] execute(int api, Object[] params){
		return null;
	}

	@Override
	public String[] getMethods() {
		return null;
	}

	public String[] getProperties() {
		return null;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	public Library[] getClasses(){
		return null;
	}

	public Object createInstance(Object[] jsWidgetObject){
		return null;
	}

	public Object createInstance(Object[] jsWidgetObject,long jsContext){
		return null;
	}

	public void configureInstance(Object jsObject){
		return;
	}
}

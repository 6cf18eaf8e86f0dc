/*
 * Supplies the app's JavaScript sources through an instance created by class name; this base class
 * reports none and serves as the empty fallback when that class cannot be created.
 */
package com.solvavo.js.appsrc;

import android.util.Log;

import com.solvavo.android.KonyApplication;

public class KonyJavaScriptSource {
	// Loads the app's generated source class by name; falls back to an empty source if it cannot be created.
	public static KonyJavaScriptSource getInstance() {
		try {
			// The named class needs an accessible no-argument constructor and must extend this
			// class; exceptions other than the three caught below propagate.
			return (KonyJavaScriptSource) Class.forName("com.solvavo.js.appsrc.AppJavaScriptSource").newInstance();
		} catch (ClassNotFoundException e) {
			KonyApplication.getLogger().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			KonyApplication.getLogger().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
		} catch (InstantiationException e) {
        	KonyApplication.getLogger().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
		}
		return new KonyJavaScriptSource();
	}
    /**
     * Base defaults report zero sources and null from each getter, so callers must handle null.
     */
    public int getSourceCount() {
        return 0;
    }

    public String getSourceName() {
        return null;
    }

    public String[] getSource() {
        return null;
    }

    public KonyJavaScriptSource getSource(int index) {
        return null;
    }
}

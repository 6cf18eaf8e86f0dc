/*
 * Fans out activity lifecycle events to every listener held in one static set shared by the whole
 * process. Each dispatch method passes one event, with its arguments unchanged, to each registered
 * listener in turn. Until the first addListener call the set stays null, and every dispatch and
 * removal returns at once in that case.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifeCycleDispatcher {
	
	/**
	 * Created on the first add. A HashSet ignores a listener that is already present (by equals),
	 * and its iteration order is unspecified, so listeners must not depend on being called in any
	 * particular order.
	 */
	private static Set<KonyActivityLifeCycleListener> listeners = null;
	
	public static void addListener(KonyActivityLifeCycleListener lifeCycleListener) {
		if(listeners == null) {
			listeners = new HashSet<KonyActivityLifeCycleListener>();
		}
		listeners.add(lifeCycleListener);
	}
	
	public static void removeListener(KonyActivityLifeCycleListener lifeCycleListener) {
		if(listeners == null || listeners.size() == 0) return;
		listeners.remove(lifeCycleListener);
	}
	
	public static void dispatchCreate(Bundle savedInstanceState) {
		if(listeners == null || listeners.size() == 0) return;
		// The set is iterated directly, so a listener that adds or removes listeners inside its
		// callback changes the set mid-loop and makes the HashSet iterator throw
		// ConcurrentModificationException.
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onCreate(savedInstanceState);
		}	
	}
	
	public static void dispatchStart() {
		if(listeners == null || listeners.size() == 0) return;
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onStart();
		}
	}
	
	public static void dispatchRestart() {
		if(listeners == null || listeners.size() == 0) return;
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onRestart();
		}
	}
	
	public static void dispatchResume() {
		if(listeners == null || listeners.size() == 0) return;
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onResume();
		}
	}
	
	public static void dispatchPause() {
		if(listeners == null || listeners.size() == 0) return;
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onPause();
		}
	}
	
	public static void dispatchStop() {
		if(listeners == null || listeners.size() == 0) return;
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onStop();
		}
	}

	public static void dispatchDestroy() {
		if(listeners == null || listeners.size() == 0) return;
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onDestroy();
		}
	}
	
	public static void dispatchNewIntent(Intent intent) {
		if(listeners == null || listeners.size() == 0) return;
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onNewIntent(intent);
		}
	}
	
	public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		if(listeners == null || listeners.size() == 0) return;
		for (KonyActivityLifeCycleListener listener : listeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}

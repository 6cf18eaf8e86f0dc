/*
 * Bridges a host native app and the Kony runtime packaged as a library, keeping all state in
 * static fields. A host calls initialize first. It checks the arguments against
 * application.properties and then, on the main thread, records the library id and listener;
 * startup runs only while the status is still 0. The runtime later calls reportInitStatus to set
 * the outcome and notify that listener. After success, start launches the configured activity with
 * the arguments, or invokeInHeadlessMode hands them to the startup initializer without UI. Either
 * one registers the listener that sendLibraryResult calls back through KonyMain.runOnMainThread.
 */
package com.wellato.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.util.CommonUtil;

import java.util.Hashtable;
import java.util.Properties;

public class KonyLibrary {
	// Initialization state: 0 = not started, 2 = in progress, 1 = succeeded, -1 = failed
	public static int initStatus = 0;
	public static String TAG = "KonyLibrary";
	/**
	 * Set by the first accepted initialize call, in the same step that moves initStatus to 2, so a
	 * non-null value means the status has left 0. Null means initialize threw or its runnable has
	 * not run yet.
	 */
	private static String currentLibraryId  = null;
	/**
	 * Replaced each time an accepted initialize runnable runs for the current library, so
	 * reportInitStatus notifies the most recent caller's listener.
	 */
	private static OnLibraryInitializationListener initializationListener;
	/**
	 * Set by start or invokeInHeadlessMode; a later call to either replaces where pending results
	 * go.
	 */
	private static OnLibraryResultListener resultListener;
	/**
	 * Created on first use, tied to the main looper in both branches, then reused.
	 */
	private static Handler mainHandler;
	/**
	 * Kept so that an initialize call made after a failure can pass the same error to its new
	 * listener.
	 */
	private static Throwable initError = null;
	/**
	 * Used twice: as the key of the Bundle extra in the intent and as the key of the arguments
	 * inside that bundle.
	 */
	public static String LIBRARY_ARGS_KEY = "libraryArgs";

	/**
	 * Either method can fire more than once for one library: once from reportInitStatus, and again
	 * for every later initialize call that finds the outcome already recorded.
	 */
	public interface OnLibraryInitializationListener {
		/**
		 * Callback to notify library initialization is completed successfully in Kony.
		 *
		 * @param libraryId: Unique Id of the library.
		 */
		void onLibraryInitSuccess(String libraryId);
		/**
		 * Callback to notify library initialization has failed.
		 * @param libraryId: Unique Id of the library
		 * @param exception: Error occurred during library initialization
		 */
		void onLibraryInitFailed(String libraryId,Throwable exception);
	}

	/**
	 * Receives currentLibraryId as the id, read when the posted runnable runs.
	 */
	public interface OnLibraryResultListener {
		/**
		 * Callback to receive Library result from Kony.
		 *
		 * @param libraryId: Unique Id of the library
		 * @param resultHashTable: the result data of type Hash Table
		 */
		void onLibraryResult(String libraryId, Hashtable<String, Object> resultHashTable);
	}

	/**
	 *
	 * @param libraryId: Unique Id of the library
	 * @param applicationContext: Context must be applicationContext
	 * @param onLibraryInitializationListener: Listener implemented by the library
	 * @throws Exception
	 */
	public static void initialize(final String libraryId, Context applicationContext, final OnLibraryInitializationListener onLibraryInitializationListener) throws Exception {
		String errorMessage = null;
		// Throws before anything is logged, stored or loaded.
		if (applicationContext == null) {
			errorMessage = "applicationContext argument is null ";
			throw new Exception(errorMessage);
		}
		// Context, properties and build option are stored before the argument checks, so they stay
		// set even when a check below throws.
		KonyApplication.setAppContext(applicationContext);
		Properties properties = CommonUtil.loadProperties("application.properties");
		KonyApplication.setAppProperties(properties);

		String buildoption = properties.getProperty("BUILD");
		KonyApplication.setBuildOption(buildoption);

		KonyApplication.getLogger().log(1, TAG, "ENTER library initaliaztion ");
		// Only the first failing check sets the message; for example, a null id with a null
		// listener reports only the id. The id must equal the AppID property, so only one library
		// id per app can pass.
		if(libraryId == null) {
			errorMessage = "libraryId argument  is null";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (!properties.getProperty("AppID").equals(libraryId)) {
			errorMessage = libraryId + " library does not exits";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if(onLibraryInitializationListener == null) {
			errorMessage = "initializationListener argument is null ";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		}

		if(errorMessage != null) {
			KonyApplication.getLogger().log(1, TAG, "EXIT library initaliaztion via exception ");
			throw new Exception(errorMessage);
		}
		final String libraryIdFromNativeApp = libraryId;
		final OnLibraryInitializationListener snapshotOnLibraryInitializationListener = onLibraryInitializationListener;
		// For the id already recorded, it swaps the listener and, if the status is 1 or -1,
		// reports that outcome at once; while the status is 2 it leaves the report to
		// reportInitStatus. For a new id, it starts init2 only at status 0, setting the status to
		// 2 first so that start and invokeInHeadlessMode refuse to run meanwhile.
		Runnable runnableRunner = new Runnable() {
			@Override
			public void run() {
				if(libraryIdFromNativeApp.equals(currentLibraryId)) {
					initializationListener = snapshotOnLibraryInitializationListener;
					if(KonyLibrary.initStatus == 1) {
						initializationListener.onLibraryInitSuccess(currentLibraryId);
					} else  if(KonyLibrary.initStatus == -1) {
						initializationListener.onLibraryInitFailed(libraryIdFromNativeApp, initError);
					}
				} else {
					if(KonyLibrary.initStatus == 0) {
						initializationListener = snapshotOnLibraryInitializationListener;
						currentLibraryId = libraryIdFromNativeApp;
						initStatus = 2;
						KonyStartupInitializer konyStartupInitializer = KonyStartupInitializer.getInstance();
						konyStartupInitializer.init2();
					}
				}
			}
		};
		// On the main thread the runnable runs at once, so listener callbacks can fire before
		// initialize returns. From any other thread it is posted, and initialize returns before
		// currentLibraryId is set.
		if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if(mainHandler == null) {
				mainHandler = new Handler(Looper.myLooper());
			}
			runnableRunner.run();
		} else {
			if(mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			mainHandler.post(runnableRunner);
		}
	}
	/**
	 *
	 * @param libraryId: Unique Id of the library
	 * @param activity: the context where library view can be launchable.
	 * @param libraryArgs: the input data of library of type Hash Table
	 * @param libConfig: the configuration of library of type Hash Table
	 * @param onLibraryResultListener: Listener implemented by the native app
	 * @throws Exception if eny Invalid libraryId, invalid activity parameter or initialization is not successfully done
	 */
	public static void start(String libraryId, Activity activity, Hashtable<String, Object> libraryArgs, Hashtable<String, Object> libConfig, final OnLibraryResultListener onLibraryResultListener) throws Exception {
		// The first failing check wins. Together the checks let only status 1 through: status 0
		// always goes with a null currentLibraryId, so the null check excludes it.
		String errorMessage = null;
		if (libraryId == null) {
			errorMessage = "libraryId argument is null ";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (currentLibraryId == null) {
			errorMessage = "initialize API is not called or exception occured in initialize API ";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (!libraryId.equals(currentLibraryId)) {
			errorMessage = "changing libraryId is not supported ";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (activity == null) {
			errorMessage = "activity argument is null ";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (KonyLibrary.initStatus == 2) {
			errorMessage = "initialization is in progress for library =  "+currentLibraryId;
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (KonyLibrary.initStatus == -1) {
			errorMessage = "initialization failed for library  =  "+currentLibraryId;
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		}

		if(errorMessage != null) {
			throw new Exception(errorMessage);
		}
		// Stored before the properties and class lookups, so the listener stays registered even if
		// these return early or throw.
		resultListener = onLibraryResultListener;
		Properties properties = CommonUtil.loadProperties("application.properties");
		// Missing properties or a missing activity name make the method return without an
		// exception, so the caller gets no signal that nothing launched.
		if (properties == null) {
			return;
		}
		String activity_fullyQualifiedName = properties.getProperty("mainActivityFullyQualifiedName");
		if (activity_fullyQualifiedName == null) {
			KonyApplication.getLogger().log(2 ,TAG, "activity_fullyQualifiedName is null");
			return;
		}
		Class<?> activityClass = null;
		try {
			// The activity comes from the mainActivityFullyQualifiedName property, resolved by
			// reflection. A missing class is logged and rethrown as an exception that names the
			// library.
			activityClass = Class.forName(activity_fullyQualifiedName);
		} catch (ClassNotFoundException e) {
			KonyApplication.getLogger().log(0 ,TAG,  activity_fullyQualifiedName+" ClassNotFoundException");
			throw new Exception(libraryId + " library not found to start " );
		}

		// The intent is built on the caller's activity, so the library activity starts from the
		// host's own context.
		Intent libraryIntent = new Intent(activity, activityClass);
		Bundle bundle = new Bundle();
		bundle.putSerializable(LIBRARY_ARGS_KEY, libraryArgs);
		libraryIntent.putExtra(LIBRARY_ARGS_KEY, bundle);
		activity.startActivity(libraryIntent);
	}

	/**
	 * Records the initialization result (1 = success, anything else = failure)
	 * and notifies the registered initialization listener.
	 */
	public static void reportInitStatus(final int status, final Throwable exception) {
		KonyApplication.getLogger().log(0, TAG, "libraryInitializationStatus() called ");
		if(exception != null) {
			KonyApplication.getLogger().log(0, TAG, "exception = "+exception.toString());
		}
		// The update happens inside the runnable given to KonyMain.runOnMainThread, not on the
		// calling thread. If initializationListener is null when it runs, neither status nor error
		// is recorded and initStatus stays 2.
		Runnable runnableRunner = new Runnable() {
			@Override
			public void run() {
				if(initializationListener != null) {
					// Any status other than 1, such as 0 or 2, is recorded as -1, and the
					// exception is kept for later initialize calls.
					if(status == 1) {
						KonyLibrary.initStatus = 1;
						initializationListener.onLibraryInitSuccess(KonyLibrary.currentLibraryId);
					} else {
						KonyLibrary.initStatus = -1;
						initError = exception;
						initializationListener.onLibraryInitFailed(KonyLibrary.currentLibraryId, initError);
					}
				}
			}
		};
		KonyMain.runOnMainThread(runnableRunner);
	}

	/**
	 * Sends the library result to the registered result listener.
	 * @param resultHashTable
	 */
	public static void sendLibraryResult(final Hashtable<String, Object> resultHashTable) {
		KonyApplication.getLogger().log(0, TAG, "sendLibraryResultToNativeApp() called: libraryId = "+currentLibraryId);
		// The early check avoids posting when no listener is registered. The runnable reads
		// resultListener again when it runs, so it delivers to whichever listener is registered
		// then and skips the call if that is null.
		if (resultListener == null) {
			KonyApplication.getLogger().log(2 ,TAG, "libraryResultListener is null for libraryId =  "+currentLibraryId);
			return;
		}
		Runnable sendLibraryResultRunner = new Runnable() {
			@Override
			public void run() {
				OnLibraryResultListener listener = resultListener;
				if (listener != null) {
					listener.onLibraryResult(KonyLibrary.currentLibraryId, resultHashTable);
				}
			}
		};
		KonyMain.runOnMainThread(sendLibraryResultRunner);
	}

	/**
	 * Finishes the current activity, if there is one.
	 */
	public static void exitLibrary2() {
		KonyApplication.getLogger().log(0, TAG, "exitLibrary() called: getActivityContext = " + KonyMain.getActivityContext());
		// The activity context is checked now and again inside the runnable, since it may be
		// cleared in between. The cast in the runnable throws ClassCastException if the activity
		// is not an AppCompatActivity.
		if(KonyMain.getActivityContext() == null) {
			return;
		}

		Runnable exitRunner = new Runnable() {
			@Override
			public void run() {
				if (KonyMain.getActivityContext() != null) {
					((AppCompatActivity) KonyMain.getActivityContext()).finish();
				}
			}
		};
		KonyMain.runOnMainThread(exitRunner);
	}
	public static void invokeInHeadlessMode(final String libraryId,final  Hashtable<String, Object> libraryArgs, final OnLibraryResultListener onLibraryResultListener) throws Exception{
		KonyApplication.getLogger().log(0, TAG, "invokeInHeadlessMode() called ");
		// Same checks as start except the activity check, so again only status 1 passes.
		String errorMessage = null;
		if (libraryId == null) {
			errorMessage = "libraryId argument is null ";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (currentLibraryId == null) {
			errorMessage = "initialize API is not called or exception occured in initialize API ";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		}  else if (!libraryId.equals(currentLibraryId)) {
			errorMessage = "changing libraryId is not supported ";
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (KonyLibrary.initStatus == 2) {
			errorMessage = "initialization is in progress for library =  "+currentLibraryId;
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		} else if (KonyLibrary.initStatus == -1) {
			errorMessage = "initialization failed for library  =  "+currentLibraryId;
			KonyApplication.getLogger().log(2 ,TAG, errorMessage);
		}

		if(errorMessage != null) {
			throw new Exception(errorMessage);
		}

		// The listener is stored before the arguments go to the startup initializer, so results
		// sent through sendLibraryResult during the headless run can reach it.
		resultListener = onLibraryResultListener;
		KonyStartupInitializer.invokeHeadlessCallback(libraryArgs);
	}
}

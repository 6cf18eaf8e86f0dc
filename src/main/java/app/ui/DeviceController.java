package app.ui;

import android.content.pm.ActivityInfo;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.FormWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

/**
 * The device actions of automation: the back key, rotation and screenshots. Each runs on the UI
 * thread while the calling (automation) thread waits on lock until it is done.
 */
public class DeviceController {

	/** Held by the caller while posting; the UI task notifies it when done. */
	public static final Object lock = new Object();

	/** Runs task on the UI thread and waits until it notifies lock. */
	private static void runAndWait(Runnable task) {
		try {
			synchronized (lock) {
				KonyMain.postToUiThreadReportingErrors(task);
				lock.wait();
			}
		} catch (InterruptedException e) {
			KonyApplication.getLogger().log(2, "AutomationThread", "interrupted: " + e);
		}
	}

	/** Presses the device's back key on the activity. */
	public static void pressBack() {
		runAndWait(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						KonyMain.getActContext().onBackPressed();
					} finally {
						lock.notify();
					}
				}
			}
		});
	}

	/** Turns the screen: 1 portrait, 2 landscape (the device orientation constants). */
	public static void rotate(final int orientation) {
		runAndWait(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						if (orientation == 1) {
							KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else if (orientation == 2) {
							KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					} finally {
						lock.notify();
					}
				}
			}
		});
	}

	/**
	 * Saves a PNG of the widget at widgetPath (null: the current form) under the automation
	 * screenshots folder, named by the time; returns its path, or null when nothing was written.
	 */
	public static String capture(String[] widgetPath) {
		return captureScreenshot(null, widgetPath == null ? null : AutomationUtil.findWidget(widgetPath));
	}

	/** Saves a PNG of the current form named fileName (options: none is read yet). */
	public static String captureScreenshot(String fileName, LuaTable options) {
		return captureScreenshot(fileName, (LuaWidget) null);
	}

	private static String captureScreenshot(String fileName, LuaWidget widget) {
		LuaWidget target = widget != null ? widget : FormWidget.getCurrent();
		if (target == null) {
			throw new LuaError(200, "Jasmine Exception", "No form is shown to capture");
		}
		Boolean[] results = new Boolean[]{Boolean.FALSE};
		String[] paths = new String[1];
		runAndWait(new ScreenshotTask(fileName, target, results, paths));
		return Boolean.TRUE.equals(results[0]) ? paths[0] : null;
	}

	/** The current form as a PNG, base64-encoded, as the one result. */
	public static Object[] captureAsBase64() {
		final FormWidget form = FormWidget.getCurrent();
		if (form == null) {
			throw new LuaError(200, "Jasmine Exception", "No form is shown to capture");
		}
		final String[] encoded = new String[1];
		runAndWait(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						ImageWrapper image = (ImageWrapper) KonyJSVM.createJSObject("kony.image.Image", new Object[]{form});
						RawBytes raw = image.encodeToRawBytes(0);
						encoded[0] = Base64.encodeToString(raw.getByteArray(), Base64.NO_WRAP);
					} catch (Throwable th) {
						KonyApplication.getLogger().log(2, "AutomationThread", "capture failed: " + th);
					} finally {
						lock.notify();
					}
				}
			}
		});
		return new Object[]{encoded[0]};
	}
}

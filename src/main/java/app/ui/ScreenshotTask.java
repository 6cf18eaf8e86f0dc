/*
 * Saves a PNG of a widget under the app's external files directory and reports back through
 * one-element arrays shared with the caller. The whole run holds DeviceController.lock and ends
 * with notify on it, which is reached even when a step throws. A thread waiting on that lock can
 * then read results[0] and paths[0].
 */
package app.ui;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class ScreenshotTask implements Runnable {
	final String fileName;
	final LuaWidget widget;
	final Boolean[] results;
	final String[] paths;

	ScreenshotTask(String fileName, LuaWidget widget, Boolean[] results,
			String[] paths) {
		this.fileName = fileName;
		this.widget = widget;
		this.results = results;
		this.paths = paths;
	}

	@Override
	public void run() {

		synchronized (DeviceController.lock) {
			Date now = new Date();
			SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
			String ts = simpleDate.format(now);
			try {
				String appName = AutomationUtil.getAppName(KonyMain
						.getAppContext());
				String externalAppDir;
				externalAppDir = AppPaths
						.getExternalFilesDir(new Object[] {});

				// If the primary directory is null, the first entry of the plural listing is used;
				// if there are no entries, the exception ends the run.
				if (externalAppDir == null) {
					Log.d("AutomationThread",
							"getExternalFilesDir returned null.Checking getExternalFilesDirs API");
					LuaTable externalAppDirs = AppPaths
							.getExternalFilesDirs(new Object[] {});
					if (externalAppDirs != null && externalAppDirs.size() > 0) {
						String curDir = (String) externalAppDirs.list.get(0);
						externalAppDir = curDir;
					} else {
						throw new Exception(
								"AutomationThreadgetExternalFilesDir,getExternalFilesDirs returned null");
					}
				}

				String mPath = externalAppDir + "/Automation/Screenshots/"
						+ appName + "/";

				File dirPath = new File(mPath);
				if (!dirPath.exists()) {
					dirPath.mkdirs();
				}

				// Without a fileName, the timestamp in day-month-year_hour-minute-second form
				// names the file, so shots taken in the same second share a path.
				mPath = mPath + (fileName != null ? fileName : ts) + ".png";
				ImageWrapper jsImage = (ImageWrapper) KonyJSVM.createJSObject(
						"kony.image.Image",
						new Object[] { widget });
				RawBytes raw = jsImage.encodeToRawBytes(0);
				FileHandle out = AppPaths.getFileHandle(mPath);
				// An existing file is deleted first so the new image replaces it.
				if (out.exists()) {
					out.deleteFile(true);
				}
				if (out.canWrite())
					results[0] = (Boolean) out.writeRawBytes(raw, true);
				paths[0] = mPath;

			} catch(Throwable th){
				KonyApplication
				.getLogger()
				.log(2,
						"AutomationThread",
						Log.getStackTraceString(th));
			}
			DeviceController.lock.notify();
		}	
	}
	
}

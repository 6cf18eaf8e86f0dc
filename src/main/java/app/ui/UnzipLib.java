/*
 * Implements kony.io.unzip, which checks its arguments and then extracts a zip file into an
 * existing folder through AppEnvironment.unzip.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public class UnzipLib extends JSLibrary {

	private static String unzipApiName = "unzip";

	private void unzipFile(final Object[] params) {
		String srcFileName = null;
		String dstPath = null;
		// Fewer than two arguments throws code 100, a non-string source or destination throws 101,
		// and any extra arguments are ignored.
		if (params.length >= 2) {
			if ((params.length > 0) && (params[0] instanceof String)) {
				srcFileName = (String) params[0];
			}
			
			if ((params.length > 1) && (params[1] instanceof String)) {
				dstPath = (String) params[1];
			}
			
			if (srcFileName == null || dstPath == null) {
				throw new LuaError(101, "Error",
						"Invalid type of arguments for kony.io.unzip()");
			}
			
			File srcFile = new File(srcFileName);
			// Both paths must already exist, since the destination is not created. A missing
			// source or destination throws code 100.
			if (srcFile.exists()) {
				File destDir = new File(dstPath);
				if (destDir.exists()) {
					AppEnvironment.unzip(srcFile, dstPath);
				} else {
					throw new LuaError(100, "Error",
							"Destination folder missing for kony.io.unzip()");					
				}
				
			} else {
				throw new LuaError(100, "Error",
						"Source file missing for kony.io.unzip()");				
			}
			
		} else {
			throw new LuaError(100, "Error",
					"Invalid number of arguments for kony.io.unzip()");			
		}

	}

	public String getNameSpace() {
		return "kony.io";
	}

	public Object[] execute(String api, Object[] params) {
		// Entry and exit are logged for any api name, although only unzip is acted on. The exit
		// log is skipped when unzipFile throws.
		KonyApplication.getLogger().log(1, "JSIoLib", " ENTRY  kony.io.unzip");
		String api_name = api;
		api_name = api_name.intern();
		if (api_name == unzipApiName) {
			unzipFile(params);
		} 
		KonyApplication.getLogger().log(1, "JSIoLib", " EXIT  kony.io.unzip");
		return null;
	}
}

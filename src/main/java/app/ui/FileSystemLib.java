/*
 * Routes file-system queries from script code to static AppPaths members by API name and wraps any
 * non-null result in a one-element array. execute logs an ENTRY line before matching and an EXIT
 * line inside each matched branch, so a name with no branch logs only ENTRY and returns null.
 * getFile reads only params[0], several branches hand the whole params array to AppPaths, and the
 * rest take no arguments.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

/**
 * JS library for the kony.io namespace. Every handled call writes an ENTRY and an EXIT line at
 * level 1 through KonyApplication.getLogger().log.
 */
public class FileSystemLib extends JSLibrary
{
	private static String fileApiName = "getFile";
	private static String cacheDirApiName = "getCacheDirectoryPath";
	private static String dataDirApiName = "getDataDirectoryPath";
	private static String blankName = "";
	private static String externalStorageDirApiName = "getExternalStorageDirectoryPath";
	private static String rawDirApiName = "getRawDirectoryPath";
	private static String blankAlias = "";
	private static String externalStorageAvailableApiName = "isExternalStorageAvailable";
	private static String databaseDirApiName = "getDatabaseDirectoryPath";
	private static String copyRawFileApiName = "copyBundledRawFileTo";
	private static String externalFilesDirApiName = "getExternalFilesDir";
	private static String externalFilesDirsApiName = "getExternalFilesDirs";
	private static String externalStorageEmulatedApiName = "isExternalStorageEmulated";
	private static String externalStorageRemovableApiName = "isExternalStorageRemovable";
	private static String externalCacheDirApiName = "getExternalCacheDir";
	private static String externalCacheDirsApiName = "getExternalCacheDirs";
	private static String noBackupFilesDirApiName = "getNoBackupFilesDir";
	private static String externalStorageStateApiName = "getExternalStorageState";
	private static String fileSystemStatsApiName = "getFileSystemStats";
	private static String externalStorageLegacyApiName = "isExternalStorageLegacy";
	public FileSystemLib()
	{
		super();
	}

	@Override
	public String getNameSpace()
	{
		return "kony.io";
	}

	@Override
	public Object[] execute(final String api, final Object[] params)
	{
		// Stays null unless a branch assigns it. A null ret makes execute return null instead of
		// an array.
		Object ret = null;

		// Logged before dispatch, so it appears even for names that no branch handles.
		KonyApplication.getLogger().log(1,
				"JSFileSystemLib", " ENTRY kony.io.filesystem." + api);
		// Interning lets == match the string literals below by reference. Without it, an equal but
		// separately built name would match no branch.
		String api_name = api.intern();
		if (api_name == "getFile")
		{

			Object pathArg = null;

			// With null or empty params the path stays null and is still passed to
			// AppPaths.getFile.
			if (params != null && params.length > 0)
				pathArg = params[0];

			// The cast accepts null. A non-String first argument throws ClassCastException here,
			// before any EXIT line is logged.
			final String path = (String) pathArg;

			ret = AppPaths.getFile(path);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getCacheDirectoryPath")
		{
			// Reads a static field rather than calling a method, so the result is whatever
			// AppPaths holds at call time.
			ret = AppPaths.cacheDirectoryPath;
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getDataDirectoryPath")
		{
			ret = AppPaths.getDataDirectoryPath();
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "")
		{
			// Matches only an empty API name. The empty string it returns is non-null, so it still
			// comes back wrapped in an array.
			ret = "";
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getExternalStorageDirectoryPath")
		{
			ret = AppPaths.getExternalStorageDirectoryPath();
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getRawDirectoryPath")
		{
			ret = AppPaths.getRawDirectoryPath();
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "")
		{
			ret = "";
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "isExternalStorageAvailable")
		{
			// Whatever AppPaths returns is stored in ret. Only a null result suppresses the
			// returned array.
			ret = AppPaths.isExternalStorageAvailable();
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getDatabaseDirectoryPath")
		{
			ret = AppPaths.getDatabaseDirectoryPath();
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "copyBundledRawFileTo")
		{
			// The params array is forwarded unchanged, including null. Argument checking for these
			// pass-through calls is left to AppPaths.
			ret = AppPaths.copyBundledRawFileTo(params);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getExternalFilesDir")
		{
			ret = AppPaths.getExternalFilesDir(params);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getExternalFilesDirs")
		{
			ret = AppPaths.getExternalFilesDirs(params);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "isExternalStorageEmulated")
		{
			ret = AppPaths.isExternalStorageEmulated(params);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "isExternalStorageRemovable")
		{
			ret = AppPaths.isExternalStorageRemovable(params);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getExternalCacheDir")
		{
			// This call and the next two ignore params even when arguments are supplied.
			ret = AppPaths.getExternalCacheDir();
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getExternalCacheDirs")
		{
			ret = AppPaths.getExternalCacheDirs();
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getNoBackupFilesDir")
		{
			ret = AppPaths.getNoBackupFilesDir();
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getExternalStorageState")
		{
			ret = AppPaths.getExternalStorageState(params);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "getFileSystemStats")
		{
			ret = AppPaths.getFileSystemStats(params);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}
		else if (api_name == "isExternalStorageLegacy")
		{
			ret = AppPaths.isExternalStorageLegacy(params);
			KonyApplication.getLogger().log(1,
					"JSFileSystemLib", " EXIT kony.io.filesystem." + api);
		}

		// When ret is null, scripts receive null rather than an array holding null. Examples are
		// an unknown name, or getFile returning null.
		Object[] os = null;
		if (ret != null) {
			os = new Object[] { ret };
		}
		return os;
	}
}

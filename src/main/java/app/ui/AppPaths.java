/*
 * Answers the script's file-system queries with the paths of the app's private and external
 * folders and the device's storage state, mostly through direct calls to the Android Context and
 * Environment. Optional arguments arrive as Object arrays and go through stringArg, which turns
 * absent or nil values into null and rejects non-strings with a script error. Paths the platform
 * can't supply come back as null, or as nil entries in tables, and file results are script File
 * objects made by getFileHandle. The two static fields are filled when the class loads, so the app
 * context must already be set by then.
 */
package app.ui;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The app's folders and the device's storage (kony.io.FileSystem). */
public class AppPaths {
    /**
     * Both are read once at class load; the external one is null when the platform has no external
     * files folder.
     */
    public static String cacheDirectoryPath = context().getCacheDir().getAbsolutePath();
    public static String externalFilesDir = path(context().getExternalFilesDir(null));

    private static Context context() {
        return KonyMain.getAppContext();
    }

    private static String path(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * A null array gives an empty table; a null entry, as for a volume that isn't mounted, becomes
     * nil so positions in the table still match the array.
     */
    private static LuaTable paths(File[] files) {
        LuaTable table = new LuaTable();
        for (int i = 0; files != null && i < files.length; i++) {
            table.add(files[i] == null ? LuaNil.nil : files[i].getAbsolutePath());
        }
        return table;
    }

    /** The optional string argument at index, or null. */
    private static String stringArg(Object[] params, int index, String api) {
        // Example: {} or {nil} give null, {"Pictures"} gives "Pictures", and {5.0} raises error
        // 101 naming the api.
        if (params == null || params.length <= index || params[index] == null || params[index] == LuaNil.nil) {
            return null;
        }
        if (!(params[index] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.io.FileSystem." + api);
        }
        return (String) params[index];
    }

    /** The script object (kony.io.File) of a path. */
    public static Object getFile(String path) {
        if (path == null) {
            throw new LuaError(100, "Error", "Invalid number of arguments passed to kony.io.FileSystem.getFile");
        }
        return getFileHandle(path);
    }

    public static FileHandle getFileHandle(String path) {
        // Builds the script object through the VM, with the path as its one constructor argument,
        // and casts it.
        return (FileHandle) KonyJSVM.createJSObject("kony.io.File", new Object[]{path});
    }

    public static String getDataDirectoryPath() {
        return context().getFilesDir().getAbsolutePath();
    }

    public static String getExternalStorageDirectoryPath() {
        return path(Environment.getExternalStorageDirectory());
    }

    /** The folder the app's bundled raw files are copied to. */
    public static String getRawDirectoryPath() {
        return new File(context().getFilesDir(), "raw").getAbsolutePath();
    }

    public static Boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getDatabaseDirectoryPath() {
        // Asks for the path of a database named "db" only to take its parent folder.
        return context().getDatabasePath("db").getParentFile().getAbsolutePath();
    }

    /**
     * Copies the bundled raw resource params[0] (its name, with or without extension) to the path
     * params[1] (default: the raw folder); the script object of the copy, or null.
     */
    public static Object copyBundledRawFileTo(Object[] params) {
        String name = stringArg(params, 0, "copyBundledRawFileTo");
        if (name == null) {
            throw new LuaError(100, "Error", "Invalid number of arguments passed to kony.io.FileSystem.copyBundledRawFileTo");
        }
        String target = stringArg(params, 1, "copyBundledRawFileTo");
        // Example: "intro.mp4" is looked up as raw resource "intro", while ".mp4", whose dot is at
        // index 0, is looked up whole; getIdentifier returns 0 for an unknown name, which gives
        // null.
        int dot = name.lastIndexOf('.');
        Context context = context();
        int id = context.getResources().getIdentifier(dot > 0 ? name.substring(0, dot) : name, "raw",
                context.getPackageName());
        if (id == 0) {
            return null;
        }
        // When the target is an existing folder, the copy goes inside it under the full given
        // name.
        File out = target != null ? new File(target) : new File(getRawDirectoryPath(), name);
        if (out.isDirectory()) {
            out = new File(out, name);
        }
        // Parent folders are created first so FileOutputStream can open the file; getAbsoluteFile
        // gives a relative target a parent to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getResources().openRawResource(id);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, which ends the loop; each chunk of up to 8192 bytes is
            // written as it is read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed read or write gives null, and the finally block closes both streams either
            // way.
            return null;
        } finally {
            CommonUtil.closeQuietly(in);
            CommonUtil.closeQuietly(os);
        }
        return getFileHandle(out.getAbsolutePath());
    }

    /** The app's external files folder, of the type params[0] (e.g. "Pictures") when given. */
    public static String getExternalFilesDir(Object[] params) {
        // A null type gives the root of the app's external files folder.
        return path(context().getExternalFilesDir(stringArg(params, 0, "getExternalFilesDir")));
    }

    public static String getExternalFilesDir() {
        return getExternalFilesDir(null);
    }

    public static LuaTable getExternalFilesDirs(Object[] params) {
        return paths(context().getExternalFilesDirs(stringArg(params, 0, "getExternalFilesDirs")));
    }

    public static Boolean isExternalStorageEmulated(Object[] params) {
        String path = stringArg(params, 0, "isExternalStorageEmulated");
        // Without a path this asks about the primary external storage; with one, about the storage
        // that holds that path.
        return path == null ? Environment.isExternalStorageEmulated()
                : Environment.isExternalStorageEmulated(new File(path));
    }

    public static Boolean isExternalStorageRemovable(Object[] params) {
        String path = stringArg(params, 0, "isExternalStorageRemovable");
        return path == null ? Environment.isExternalStorageRemovable()
                : Environment.isExternalStorageRemovable(new File(path));
    }

    public static String getExternalCacheDir() {
        return path(context().getExternalCacheDir());
    }

    public static LuaTable getExternalCacheDirs() {
        return paths(context().getExternalCacheDirs());
    }

    public static String getNoBackupFilesDir() {
        return path(context().getNoBackupFilesDir());
    }

    public static String getExternalStorageState(Object[] params) {
        String path = stringArg(params, 0, "getExternalStorageState");
        return path == null ? Environment.getExternalStorageState()
                : Environment.getExternalStorageState(new File(path));
    }

    /** {totalSpace, freeSpace, availableSpace} in bytes of the storage holding params[0] (default: the data folder). */
    public static LuaTable getFileSystemStats(Object[] params) {
        String path = stringArg(params, 0, "getFileSystemStats");
        // The byte counts become doubles because script numbers are doubles; free space counts all
        // free blocks, available space only those the app may use.
        StatFs stats = new StatFs(path != null ? path : getDataDirectoryPath());
        LuaTable table = new LuaTable();
        table.setTable("totalSpace", (double) stats.getTotalBytes());
        table.setTable("freeSpace", (double) stats.getFreeBytes());
        table.setTable("availableSpace", (double) stats.getAvailableBytes());
        return table;
    }

    public static Boolean isExternalStorageLegacy(Object[] params) {
        String path = stringArg(params, 0, "isExternalStorageLegacy");
        return path == null ? Environment.isExternalStorageLegacy()
                : Environment.isExternalStorageLegacy(new File(path));
    }
}

/*
 * Gives the app's files folder and works with files beneath it. A lazily created single instance
 * supplies the root path, which openApplicationProperties uses to find application.properties.
 * unzip extracts an archive into a folder, and launchApplication starts another installed app by
 * its package name.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Where the app's files live on the device. */
public class AppEnvironment {
    private static AppEnvironment instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    /** The app's own root folder. */
    public String getRootPath() {
        return KonyApplication.getAppContext().getFilesDir().getAbsolutePath();
    }

    /** For a wrapper app (type 3): the application.properties in the root folder, else null. */
    public static InputStream openApplicationProperties() {
        // A missing path or a directory gives null; the caller owns and must close the returned
        // stream.
        File file = new File(getInstance().getRootPath(), "application.properties");
        try {
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Extracts the zip archive src into the folder dstDir (created where missing). */
    public static void unzip(File src, String dstDir) {
        File root = new File(dstDir);
        byte[] buffer = new byte[8192];
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new FileInputStream(src))) {
            // The separator is appended so that a sibling such as /data/out2 does not pass as
            // lying inside /data/out.
            String rootPath = root.getCanonicalPath() + File.separator;
            for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName());
                // An entry whose canonical path falls outside the destination, such as one named
                // ../x, is skipped.
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive may list files without entries
                // for their directories.
                out.getParentFile().mkdirs();
                try (java.io.OutputStream os = new java.io.FileOutputStream(out)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // Any read or write failure becomes script error 100; files extracted before the
            // failure stay on disk.
            throw new com.solvavo.vm.LuaError(100, "Error", "kony.io.unzip failed: " + e.getMessage());
        }
    }

    /** params: the package name of an installed app, which is started (kony.application.launchApplication). */
    public static void launchApplication(Object[] params) {
        // Errors follow the script convention: 100 for a missing argument, 101 for a wrong type,
        // 102 when no launch intent exists.
        if (params == null || params.length == 0 || params[0] == null || params[0] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.application.launchApplication");
        }
        if (!(params[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.application.launchApplication");
        }
        Context context = KonyApplication.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage((String) params[0]);
        if (intent == null) {
            throw new LuaError(102, "Error", "No application " + params[0] + " to launch");
        }
        // Starting an activity from the application context, which is not an activity, needs a new
        // task.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

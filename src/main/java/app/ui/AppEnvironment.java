package app.ui;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Where the app's files live on the device. */
public class AppEnvironment {
    private static AppEnvironment instance;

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
            String rootPath = root.getCanonicalPath() + File.separator;
            for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (java.io.OutputStream os = new java.io.FileOutputStream(out)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            throw new com.solvavo.vm.LuaError(100, "Error", "kony.io.unzip failed: " + e.getMessage());
        }
    }
}

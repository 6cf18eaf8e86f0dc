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
}

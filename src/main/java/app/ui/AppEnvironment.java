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

    /** params: the package name of an installed app, which is started (kony.application.launchApplication). */
    public static void launchApplication(Object[] params) {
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
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

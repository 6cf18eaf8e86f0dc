package app.ui;

import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;

/** The app's script files (assets), named with or without ".js". */
public class ScriptFiles {
    public static boolean exists(String name) {
        return opens(name) || opens(name + ".js");
    }

    private static boolean opens(String name) {
        try (InputStream in = KonyMain.getAppContext().getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

package app.ui;

import com.solvavo.android.KonyMain;

import java.io.File;

/** Where an app whose resources come as files (app type 3) keeps them. */
public class AppConfigStreams {
    private static final AppConfigStreams instance = new AppConfigStreams();

    public static AppConfigStreams getInstance() {
        return instance;
    }

    /** The folder of the app's raw files. */
    public String getRawDirectory() {
        return new File(KonyMain.getAppContext().getFilesDir(), "raw").getPath();
    }
}

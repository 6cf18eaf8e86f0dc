package app.ui;

import android.graphics.drawable.Drawable;

/** What the action bar shows now: the app menu icon's name and the overflow icon it replaced. */
public class ActionBarState {
    public static String iconKey;
    public static Drawable savedOverflowIcon;

    /** The app menu icon named in application.properties (appMenuIcon), or null. */
    public static String getIconKey() {
        return AppLifecycleLib.getProperty("appMenuIcon");
    }
}

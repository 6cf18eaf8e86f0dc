/*
 * Keeps launch flags in a private SharedPreferences file. The first-launch flag reads true until
 * it is set, and the update check compares a stored version with the installed version code, which
 * is read once in the constructor. Every write uses commit, so it is stored before the setter
 * returns.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/** Flags kept across starts: the first launch, and the first launch after an update. */
public class LaunchPreferences {
    private static final String FIRST_LAUNCH = "firstLaunch";
    private static final String VERSION = "launchedVersion";
    private final SharedPreferences prefs;
    private final long versionCode;

    public LaunchPreferences(Context context) {
        prefs = context.getSharedPreferences("konyLaunchPreferences", Context.MODE_PRIVATE);
        long code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.getLongVersionCode();
        } catch (Exception e) {
            // an unknown version counts as version 0
        }
        versionCode = code;
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean first) {
        prefs.edit().putBoolean(FIRST_LAUNCH, first).commit();
    }

    public boolean isUpdatedLaunch() {
        // Before any version is stored, the default equals versionCode, so this is false. It turns
        // true only once a stored value differs, e.g. stored 3 with installed 4, and it is always
        // false while the first-launch flag is still true.
        return !isFirstLaunch() && prefs.getLong(VERSION, versionCode) != versionCode;
    }

    public void setUpdatedLaunch(boolean updated) {
        // Passing true stores -1, which differs from the installed code unless that code is itself
        // -1, so isUpdatedLaunch reports true until a call with false stores the current code.
        prefs.edit().putLong(VERSION, updated ? -1 : versionCode).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}

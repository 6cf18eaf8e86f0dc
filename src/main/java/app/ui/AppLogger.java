package app.ui;

import android.util.Log;

/**
 * The runtime's logger. Levels: 0 debug, 1 trace (enter and exit of library calls), 2 error,
 * 4 info; any other value is passed to Log as a priority.
 */
public class AppLogger {
    public void log(int level, String tag, String message) {
        int priority;
        switch (level) {
            case 0: priority = Log.DEBUG; break;
            case 1: priority = Log.VERBOSE; break;
            case 2: priority = Log.ERROR; break;
            case 4: priority = Log.INFO; break;
            default: priority = level; break;
        }
        Log.println(priority, tag == null ? "Kony" : tag, String.valueOf(message));
    }
}

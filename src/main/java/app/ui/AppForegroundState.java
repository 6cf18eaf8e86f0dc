package app.ui;

import android.os.SystemClock;

import com.solvavo.android.KonyApplication;

/**
 * A trace of one start-up step (a React Native app in its container): when it began, when its
 * view was ready to start and when it ended; the times are logged when it ends.
 */
public class AppForegroundState {
    private String name = "";
    private long beginTime = -1;
    private long startedTime = -1;

    public static AppForegroundState obtain() {
        return new AppForegroundState();
    }

    public void begin(String name) {
        this.name = name;
        beginTime = SystemClock.uptimeMillis();
    }

    public void markStarted() {
        startedTime = SystemClock.uptimeMillis();
    }

    public void end() {
        long now = SystemClock.uptimeMillis();
        KonyApplication.getLogger().log(0, "AppForegroundState", "startup " + name + ": started after "
                + (startedTime < 0 ? -1 : startedTime - beginTime) + " ms, ended after " + (now - beginTime) + " ms");
    }
}

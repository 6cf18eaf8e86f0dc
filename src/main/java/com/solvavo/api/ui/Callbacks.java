package com.solvavo.api.ui;

import android.net.Uri;

/** What a camera view reports to its widget. */
public class Callbacks {
    /** A capture ended: whether it succeeded, and where the result is (or null). */
    public interface ResultCallback {
        void onResult(boolean success, Uri uri);
    }

    /** A capture failed with the code. */
    public interface ErrorCallback {
        void onError(int code);
    }
}

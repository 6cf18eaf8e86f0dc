package com.solvavo.ffi;

import android.content.Intent;

/** Told of the result of an activity started for the request code it was registered under. */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

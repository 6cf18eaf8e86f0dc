/*
 * On creation, takes the intent it was launched with and points it at the main activity class that
 * KonyMain names. It starts that activity with the same action and extras, then finishes itself.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class KonyHeadlessLauncherActivity extends AppCompatActivity {
    private static String LOG_TAG = "KonyHeadlessLauncherActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KonyApplication.getLogger().log(0, LOG_TAG, "onCreate is called");
        super.onCreate(savedInstanceState);
        Intent originalIntent = getIntent();
        String mainActivityClass = getMainActivityClassName();
        originalIntent.setClassName(this, mainActivityClass);
        startActivity(originalIntent);
        finish();
    }

    /**
     * Public and not final, so a subclass can override it to send the launch intent to another
     * activity.
     */
    public String getMainActivityClassName() {
        return KonyMain.getMainActivityName();
    }
}

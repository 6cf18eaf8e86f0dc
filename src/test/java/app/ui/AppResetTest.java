/*
 * Makes the package manager report com.android.vending as the installer, then lets the appreset
 * script run: it starts twice, reads the installer, asks for a review and finishes the activity.
 * Destroying the activity yields the terminate print. The two activities the script started are
 * then checked in order: the store details page first, then the app's system settings page.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/appreset")
public class AppResetTest {
    @Test
    public void resetRunsTheScriptsAgainAndExitEndsTheApp() {
        // Sets the installer, initiating and originating packages for com.solvavo.android, which
        // the script reads back as its installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setInstallSourceInfo(
                "com.solvavo.android", "com.android.vending", "com.android.vending");
        ActivityController<KonyMain> main = Robolectric.buildActivity(KonyMain.class).setup();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 20000);
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 5, 2000);
        assertEquals(Arrays.asList("start undefined", "start 1", "installer com.android.vending", "review true", "terminate"),
                AppHarness.prints());
        assertEquals("market://details?id=com.solvavo.android", shadowOf(main.get()).getNextStartedActivity().getDataString());
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.solvavo.android", settings.getDataString());
    }
}

/*
 * Starts the app with Play services reported unavailable. Startup must already have shown a dialog
 * and posted one notification. The test then delivers the resolution activity's result straight to
 * the activity and checks the five printed lines, the last of which echoes the result.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowPlayServicesAvailability;

/**
 * Play services missing (status 1): the error is user-resolvable, a notification offers the fix,
 * and the resolution dialog's activity result reaches the script (2001 with the request code).
 */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPlayServicesAvailability.class)
@AppRunner.App("src/test/apps/gms_resolution")
public class PlayServicesResolutionTest {
    @Test
    public void theMissingServicesAreOfferedForResolution() {
        KonyMain main = AppHarness.start();
        // The resolution dialog is shown during start, with no further action needed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one notification is posted, and this count is checked before the activity result
        // arrives.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().size());
        // Request code 77 is arbitrary. RESULT_OK is -1 on Android, which is why the expected line
        // ends "77 -1".
        shadowOf((Activity) main).callOnActivityResult(77, Activity.RESULT_OK, null);
        // Five lines: the status, two caught codes, the notification flag, then the resolution
        // result.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 5, 5000));
        assertEquals(Arrays.asList("status 1 resolvable true", "caught 101", "caught 100", "notified true",
                "resolution 2001 77 -1"), AppHarness.prints());
    }
}

/*
 * Runs the automation_waits script to completion, then checks its prints, the screenshot folder
 * and the activity state. The capture must leave exactly one file under a single app folder in
 * Automation/Screenshots, the script must have requested landscape orientation, and the back key
 * must have finished the activity.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

/** A test script waits for widgets and alerts, reports a result, captures the form and presses the back key. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/automation_waits")
public class AutomationWaitsTest {
    @Test
    public void waitsCaptureRotateAndBack() {
        KonyMain activity = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("done"), 30000));
        List<String> prints = new ArrayList<>(AppHarness.prints());
        // The report print is removed first so its position does not matter; the remaining prints
        // must match in order.
        assertTrue(prints.toString(), prints.remove("reported spec1 {}"));
        assertEquals(Arrays.asList("shown true", "missing false", "bad wait 202", "bad default 202", "form frmHome true",
                "no alert false", "alert true", "answer false", "done"), prints);
        File shots = new File(activity.getExternalFilesDir(null), "Automation/Screenshots");
        String[] apps = shots.list();
        assertTrue(apps != null && apps.length == 1 && new File(shots, apps[0]).list().length == 1);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.isFinishing());
    }
}

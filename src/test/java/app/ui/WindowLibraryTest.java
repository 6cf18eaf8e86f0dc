/*
 * Runs the window script app, which shows a loading screen and opens a URL. It checks the dialog
 * text, the printed open statuses, the started view intent and the loading screen's dismissal. It
 * then loads a second script and waits for the async open callback.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/window")
public class WindowLibraryTest {
    /**
     * Recursively checks whether any TextView under v shows exactly the given text. A TextView
     * that does not match ends that branch.
     */
    private static boolean showsText(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadingScreenAndOpenUrl() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(showsText(dialog.getWindow().getDecorView(), "Loading data"));
        // Exactly two open results are printed by the time the dialog shows, with statuses 0 and
        // -1.
        assertEquals(Arrays.asList("open 0", "open nil -1"), AppHarness.prints());
        // Only the first started activity is checked; its data must be the page URL.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.test/page", opened.getDataString());
        // Dismissing through the singleton must close the same dialog the shadow recorded. The
        // close is polled because it may be posted rather than immediate.
        LoadingScreen.getInstance().dismiss();
        assertTrue(AppHarness.waitFor(() -> !dialog.isShowing(), 5000));
        assertFalse(LoadingScreen.getInstance().isShowing());
        // openURLAsync's callback gets openURL's status: 0 when the URL opened
        AppHarness.require("more/async.js");
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("async 0"), 5000));
    }
}

/*
 * Starts the toast app, waits for "toasts shown", then checks through ShadowToast that two toasts
 * were shown. The latest must read "Saved again" and last LENGTH_LONG.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/toast")
public class ToastWidgetTest {
    @Test
    public void toastsShowTheirTextAndBlankOnesAreSkipped() {
        AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("toasts shown"), 5000));
        // A condition that is never true turns waitFor into a fixed 200 ms pause, so a late toast
        // is counted before the checks.
        AppHarness.waitFor(() -> false, 200);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Saved again", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}

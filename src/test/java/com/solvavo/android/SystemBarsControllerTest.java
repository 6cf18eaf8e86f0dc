/*
 * Starts the appmenu app, sets a status bar colour through SystemBarsController and then clears
 * it. It checks that the window shows the set colour and afterwards returns to the colour it had
 * at start.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/appmenu")
public class SystemBarsControllerTest {
    @Test
    public void theAppsStatusBarColourHoldsUntilClearedThenTheWindowsOwnReturns() {
        KonyMain activity = AppHarness.start();
        // The colour is saved before any change so the cleared state can be compared against the
        // window's own colour.
        int own = activity.getWindow().getStatusBarColor();
        SystemBarsController.setStatusBarColor(0xff112233);
        // The return value is ignored. The assertEquals that follows fails if the colour has not
        // arrived within 5000 ms.
        AppHarness.waitFor(() -> activity.getWindow().getStatusBarColor() == 0xff112233, 5000);
        assertEquals(0xff112233, activity.getWindow().getStatusBarColor());
        SystemBarsController.clearStatusBarColor();
        AppHarness.waitFor(() -> activity.getWindow().getStatusBarColor() == own, 5000);
        assertEquals(own, activity.getWindow().getStatusBarColor());
    }
}

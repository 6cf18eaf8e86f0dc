/*
 * Checks that a tap gesture set by the gestures app's script reaches its closure, and that once
 * later/remove.js has run a second tap prints nothing. tap sends a down and an up 50 ms apart at
 * 20,20 inside the box, with no movement in between.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/gestures")
public class GestureTest {
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    @Test
    public void tapGestureReachesItsClosureUntilRemoved() {
        KonyMain main = AppHarness.start();
        // A nonzero width means the box has been laid out, so the tap at 20,20 lands inside it.
        assertTrue(AppHarness.waitFor(() -> main.getCurrentForm() != null
                && main.getCurrentForm().getChildWidget("box").widgetView != null
                && main.getCurrentForm().getChildWidget("box").widgetView.getWidth() > 0, 5000));
        View box = main.getCurrentForm().getChildWidget("box").widgetView;
        tap(box);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("tap box 1"), 5000));
        AppHarness.require("later/remove.js");
        tap(box);
        // The condition never holds, so this only pauses 300 ms, giving a wrongly delivered tap
        // time to print before the list is compared.
        AppHarness.waitFor(() -> false, 300);
        // An exact match: the second tap must have added no print after removed.
        assertEquals(Arrays.asList("id 1-0-0", "tap box 1", "removed"), AppHarness.prints());
    }
}

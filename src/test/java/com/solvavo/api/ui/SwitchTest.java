/*
 * Starts the switch app and checks that the script printed both "shown 0" and the 11001 message
 * for a bad constructor argument. It waits for the switch to be checked and laid out, reads its
 * track colour, and clicks it to get the "slid sw 1" print.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/switch")
public class SwitchTest {
    @Test
    public void selectedIndexFromTheScriptShowsAndASlideReachesOnSlide() {
        KonyMain main = AppHarness.start();
        // The prints are the assertion message, so a timeout shows what the script did print.
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown 0"), 5000));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains(
                "error 11001: Invalid type of arguments to kony.ui.Switch: a table of properties is expected"));
        KonySwitch view = (KonySwitch) main.getCurrentForm().getChildWidget("sw").getViewForAutomation();
        assertTrue(AppHarness.waitFor(() -> view.isChecked() && view.getWidth() > 0, 5000));
        // the track of the checked switch is the skin's checkedFill
        Drawable track = view.getTrackDrawable().getCurrent();
        // getCurrent returns the track drawable for the checked state. It must be a ShapeDrawable
        // for its paint colour to be read.
        assertEquals(0xff00aa00, ((ShapeDrawable) track).getPaint().getColor());
        view.performClick();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("slid sw 1"), 5000));
    }
}

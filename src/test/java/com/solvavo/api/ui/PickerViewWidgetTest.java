/*
 * Starts the picker app and waits for the script's "ready d2,am". It then waits for the picker to
 * show key "pm" selected in component 1 and value "X" in component 0. Clicking the second row of
 * the first wheel must make the script print "picked 0 y y,pm" and leave that row's text as "Y".
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/picker")
public class PickerViewWidgetTest {
    @Test
    public void scriptFillsAPickerAndTheUserPicks() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("ready d2,am"), 5000));
        LuaWidget pk = main.getCurrentForm().getChildWidget("pk");
        // Every link is polled and null-checked, because the picker and its selections may be set
        // after the ready print.
        assertTrue(AppHarness.waitFor(() -> ((PickerViewWidget) pk).picker != null
                && ((PickerViewWidget) pk).picker.getSelectedItem(1) != null
                && "pm".equals(((PickerViewWidget) pk).picker.getSelectedItem(1).key)
                && "X".equals(((PickerViewWidget) pk).picker.getSelectedItem(0).value), 5000));
        WheelView days = (WheelView) ((PickerViewWidget) pk).picker.getChildAt(0);
        days.performItemClick(days.getChildAt(1), 1, 1);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("picked 0 y y,pm"), 5000));
        assertEquals(Arrays.asList("ready d2,am", "picked 0 y y,pm"), AppHarness.prints());
        assertEquals("Y", ((TextView) days.getChildAt(1)).getText().toString());
    }
}

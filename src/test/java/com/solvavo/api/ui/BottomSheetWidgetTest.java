/*
 * Runs the bottomsheet app, which shows a sheet and then dismisses it. The test checks the show
 * and dismiss callbacks in order, plus the dialog's type and dim amount.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/bottomsheet")
public class BottomSheetWidgetTest {
    @Test
    public void scriptShowsAndDismissesASheet() {
        AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("onDismiss 120"), 5000));
        assertEquals(Arrays.asList("show asked", "onShow", "onDismiss 120"), AppHarness.prints());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfigurableBottomSheetDialog);
        // The dim behind the sheet must be 0.6, within a tolerance of 0.001.
        assertEquals(0.6f, dialog.getWindow().getAttributes().dimAmount, 0.001f);
    }
}

/*
 * Starts the alerts app, which shows a confirmation alert. The test presses the negative button
 * and checks that the answer reaches the script as false.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/alerts")
public class AlertWidgetTest {
    @Test
    public void confirmationAlertReportsTheAnswer() {
        AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must carry the script's label "Save".
        assertEquals("Save", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // performClick on the dialog's own button runs the same path as a user tap.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("answer false"), 5000));
        // "error 100" must be printed before the answer, which arrives only after the negative
        // press.
        assertEquals(Arrays.asList("alert true", "error 100", "answer false"), AppHarness.prints());
    }
}

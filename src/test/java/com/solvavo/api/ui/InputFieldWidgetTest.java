/*
 * Starts the textbox app, whose script sets a selection and makes two calls that print error 11001
 * before it prints ready. The test then types into the text box's EditText and presses done. It
 * checks that the change and done callbacks reach the script in that order.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/textbox")
public class InputFieldWidgetTest {
    @Test
    public void scriptSelectsAndUserTypesInATextBox() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("ready"), 5000));
        // The widget's view is a TextBoxWidget; the hint and the typed text live in the EditText
        // it wraps.
        EditText field = ((TextBoxWidget) main.getCurrentForm().getChildWidget("tb").widgetView).getEditText();
        assertEquals("Name", field.getHint().toString());
        field.setText("typed");
        // IME_ACTION_DONE stands for the keyboard's done key, and its callback prints after the
        // change print.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("done typed"), 5000));
        assertEquals(Arrays.asList("selection 0-5", "error 11001", "error 11001", "ready", "changed typed",
                "done typed"), AppHarness.prints());
    }
}

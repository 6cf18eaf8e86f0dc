/*
 * Checks the text and hint the script gave the ta field, then replaces the text with setText. The
 * script's change print must show the new value twice. The test then loads more/read.js with
 * require, so a second script reads the field.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/textarea")
public class TextAreaTest {
    @Test
    public void userTypesInATextAreaAndTheScriptReadsIt() {
        KonyMain main = AppHarness.start();
        // The 17 in "ready 17" equals the length of "line one\nline two": 8 + 1 + 8.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("ready 17"), 5000));
        EditText field = (EditText) main.getCurrentForm().getChildWidget("ta").widgetView;
        assertEquals("line one\nline two", field.getText().toString());
        assertEquals("Notes", field.getHint().toString());
        field.setText("typed\ntext");
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("changed typed\ntext / typed\ntext"), 5000));
        AppHarness.require("more/read.js");
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("read typed\ntext"), 5000));
        assertEquals(Arrays.asList("error 11001", "ready 17", "changed typed\ntext / typed\ntext", "read typed\ntext"),
                AppHarness.prints());
    }
}

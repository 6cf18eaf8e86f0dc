/*
 * Starts the forms app and checks, in order, every print its script made while building and
 * showing its form, ending with postShow. It then clicks the button inside the box container. It
 * waits for the handler, which runs through the script engine, to set the label's text.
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
@AppRunner.App("src/test/apps/forms")
public class FormWidgetTest {
    @Test
    public void scriptBuildsShowsAndDrivesAForm() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("postShow frm"), 5000));
        // The whole list must match in order; each error 11001 is printed when one of the script's
        // calls is rejected.
        assertEquals(Arrays.asList("shown frm 2 Hello", "replaced lbl2 2", "after lbl,btn", "again btn,lbl", "error 11001",
                "error 11001", "postShow frm"), AppHarness.prints());
        FlexContainer box = (FlexContainer) main.getCurrentForm().getChildWidget("box");
        LuaWidget btn = box.getChildWidget("btn");
        // The button must be attached to the window, so the click goes to the view the form shows.
        assertTrue(btn.widgetView.isAttachedToWindow());
        btn.widgetView.performClick();
        assertTrue(AppHarness.waitFor(() -> "clicked btn".equals(
                ((TextView) box.getChildWidget("lbl").widgetView).getText().toString()), 5000));
    }
}

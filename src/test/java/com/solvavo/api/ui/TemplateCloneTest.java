/*
 * Starts the templateclone app, waits for "shown", and compares the template widget row with its
 * clone r1_row. The clone must have two children of its own whose parent is the clone. Clicking
 * the clone's button must run its copied click handler, printing "click r1_btn".
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/templateclone")
public class TemplateCloneTest {
    /**
     * A row template's clone has its own copies of the children, with their properties and events; the clone
     * (made in Java) has its class's methods (widgets()).
     */
    @Test
    public void cloneCopiesChildrenWithPropertiesAndEvents() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        LuaParentWidget tmpl = (LuaParentWidget) main.getCurrentForm().getChildWidget("row");
        LuaParentWidget r1 = (LuaParentWidget) main.getCurrentForm().getChildWidget("r1_row");
        assertEquals(2, r1.children.size());
        // assertNotSame compares identity, so a clone sharing the template's child objects fails
        // here even if every property matches.
        assertNotSame(tmpl.children.get(1), r1.children.get(1));
        assertEquals(r1, r1.children.get(1).getParent());
        ((KonyButton) r1.children.get(1).widgetView).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("click r1_btn"), 5000));
        assertEquals(Arrays.asList("clone r1_row first go template row", "clone widgets r1_lbl,r1_btn true", "shown",
                "click r1_btn"), AppHarness.prints());
    }
}

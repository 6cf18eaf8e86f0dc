package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.FlexLayout;
import testing.AppHarness;
import testing.AppRunner;

/** A form taller than the window is shown in its layout's scroll view, which a drag scrolls within the content. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/scroll_form")
public class FormScrollTest {
    /** A finger moves up in steps of 100 px and rests before it lifts (no fling). */
    private static void drag(View view, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        long time = down;
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int y = fromY - 100; y >= toY; y -= 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, time + 1000, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, time + 1000, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void aTallFormScrollsWithinItsContent() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("shown")
                && main.getCurrentForm().getWidget().getHeight() > 0, 5000));
        FormWidget form = main.getCurrentForm();
        FlexLayout.ScrollContainer scroll = (FlexLayout.ScrollContainer) form.getWidget();
        assertSame(scroll, form.getFormView().getScrollView());
        int content = scroll.getChildAt(0).getHeight();
        assertEquals(Skin.dpToPx(23 * 80), content);
        drag(scroll, 400, 100);
        assertEquals(300, scroll.getScrollY());
        AppHarness.require("more/offset.js");
        assertEquals("offset " + Math.round(com.solvavo.api.util.CommonUtil.pxToDp(300)), AppHarness.prints().get(1));
        // A drag past the end stops at the content's end.
        drag(scroll, 2500, 0);
        assertEquals(content - scroll.getHeight(), scroll.getScrollY());
    }
}

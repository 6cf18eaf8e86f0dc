/*
 * Checks that the flex layout places each child of the flex app's form by its position and size
 * values. It waits until f2 has been measured with a width, then compares each view's left, top,
 * width and height with expected values. Those values are built with Skin.dpToPx, so the test
 * holds at any screen density.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/flex")
public class FlexLayoutTest {
    /**
     * Left and top are relative to the view's parent, not to the window.
     */
    private static int[] bounds(View v) {
        return new int[]{v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()};
    }

    @Test
    public void childrenAreLaidOutByTheirFlexValues() {
        KonyMain main = AppHarness.start();
        // The form and f2 must both exist and f2 must have a nonzero width, which means a layout
        // pass has run.
        assertTrue(AppHarness.waitFor(() -> main.getCurrentForm() != null
                && main.getCurrentForm().getChildWidget("f2") != null
                && main.getCurrentForm().getChildWidget("f2").widgetView != null
                && main.getCurrentForm().getChildWidget("f2").widgetView.getWidth() > 0, 5000));
        FormWidget form = main.getCurrentForm();
        // Expected values convert dp to px first and then take the percentage, as integer
        // division: at 2 px per dp, 10% of 100dp is 200 / 10 = 20 px.
        int dp10 = Skin.dpToPx(10);
        // The values for a, b, c and d are computed against 200dp by 100dp, box's size. For b,
        // 40dp square and centred, at 2 px per dp the left is 200 - 80 / 2 = 160 and the top is
        // 100 - 40 = 60.
        assertArrayEquals(new int[]{dp10, Skin.dpToPx(20), Skin.dpToPx(200), Skin.dpToPx(100)},
                bounds(form.getChildWidget("box").widgetView));
        // left 10dp, top 10% of the height, width 50% of the width, height 20px
        assertArrayEquals(new int[]{dp10, Skin.dpToPx(100) / 10, Skin.dpToPx(200) / 2, 20},
                bounds(form.getChildWidget("a").widgetView));
        // centred on the middle
        assertArrayEquals(new int[]{Skin.dpToPx(100) - Skin.dpToPx(40) / 2, Skin.dpToPx(50) - Skin.dpToPx(40) / 2,
                Skin.dpToPx(40), Skin.dpToPx(40)}, bounds(form.getChildWidget("b").widgetView));
        // at the bottom right corner
        assertArrayEquals(new int[]{Skin.dpToPx(200) - Skin.dpToPx(20), Skin.dpToPx(100) - dp10, Skin.dpToPx(20), dp10},
                bounds(form.getChildWidget("c").widgetView));
        // flow vertical: each child starts below the one before, its top the gap
        assertArrayEquals(new int[]{0, Skin.dpToPx(5) + Skin.dpToPx(20) + Skin.dpToPx(5), Skin.dpToPx(100), Skin.dpToPx(20)},
                bounds(form.getChildWidget("f2").widgetView));
        // sized by its edges
        assertArrayEquals(new int[]{Skin.dpToPx(5), 0, Skin.dpToPx(200) - 2 * Skin.dpToPx(5), dp10},
                bounds(form.getChildWidget("d").widgetView));
    }
}

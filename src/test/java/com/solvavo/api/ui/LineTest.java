/*
 * Starts the line app, waits for the script to print "lines shown" and for both line views to be
 * laid out, then counts non-red pixels along each view's middle row. The solid line must have none
 * and the dotted line more than ten.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/line")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineTest {
    @Test
    public void solidAndDottedLinesDrawInTheSkinColour() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("lines shown"), 5000));
        View solid = main.getCurrentForm().getChildWidget("solid").widgetView;
        View dotted = main.getCurrentForm().getChildWidget("dotted").widgetView;
        // Layout is awaited because countGaps builds a bitmap of the view's size, and createBitmap
        // throws on a zero width.
        assertTrue(AppHarness.waitFor(() -> solid.getWidth() > 0 && dotted.getWidth() > 0, 5000));
        assertEquals(0, countGaps(solid));
        assertTrue(countGaps(dotted) > 10);
    }

    /** The pixels along the line's middle that are not red. */
    private static int countGaps(View line) {
        Bitmap bitmap = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(bitmap));
        int gaps = 0;
        // Two pixels are skipped at each end so edge pixels are not counted: on a 100 pixel wide
        // view x runs from 2 to 97, giving 96 samples.
        for (int x = 2; x < line.getWidth() - 2; x++) {
            if (bitmap.getPixel(x, line.getHeight() / 2) != 0xffff0000) {
                gaps++;
            }
        }
        return gaps;
    }
}

package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.AppHarness;
import testing.AppRunner;

/** Opaque white (which parses to -1) draws as a background and a font colour; an invalid colour is refused. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/skin_white")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteSkinTest {
    @Test
    public void whiteDrawsAndAnInvalidColourIsRefused() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> main.getCurrentForm() != null
                && main.getCurrentForm().getChildWidget("box").widgetView.getWidth() > 0, 5000));
        View box = main.getCurrentForm().getChildWidget("box").widgetView;
        View white = main.getCurrentForm().getChildWidget("white").widgetView;
        TextView bad = (TextView) main.getCurrentForm().getChildWidget("bad").widgetView;
        Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(bitmap));
        assertEquals(0xffffffff, bitmap.getPixel(white.getLeft() + 2, white.getTop() + 2));
        // the invalid background leaves the dark box showing; its white font is taken
        assertEquals(0xff202020, bitmap.getPixel(bad.getLeft() + 2, bad.getTop() + 2));
        assertEquals(0xffffffff, bad.getCurrentTextColor());
    }
}

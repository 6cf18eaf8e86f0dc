/*
 * Renders skinned widgets of the skins app into bitmaps and checks colours at chosen pixels. The
 * label lbl is checked for its edge and inner colours, text colour 0xffffff00 and an 18sp font.
 * Three gradient boxes are checked for direction and split, and two widgets must have
 * RippleDrawable backgrounds.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/skins")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinTest {
    @Test
    public void skinTablesDrawBackgroundBorderAndFont() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("reskinned"), 5000));
        TextView view = (TextView) main.getCurrentForm().getChildWidget("lbl").widgetView;
        // The test goes on only once the view carries the new text colour and has a width that
        // drawn can use.
        assertTrue(AppHarness.waitFor(() -> view.getCurrentTextColor() == 0xffffff00 && view.getWidth() > 0, 5000));
        Bitmap bitmap = drawn(view);
        // Row 1 at mid-width samples the top edge, while a point 10 pixels in from the
        // bottom-right corner samples the interior. The two checks therefore tell the outer colour
        // from the fill.
        assertEquals(0xff00ff00, bitmap.getPixel(view.getWidth() / 2, 1));
        assertEquals(0xff3366cc, bitmap.getPixel(view.getWidth() - 10, view.getHeight() - 10));
        // The font size is compared in pixels: 18sp is converted with the display metrics, so at a
        // scaled density of 2 the expected size is 36.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                view.getResources().getDisplayMetrics()), view.getTextSize(), 0.01);
        // a multi-step gradient from red at the top to blue at the bottom
        View grad = main.getCurrentForm().getChildWidget("grad").widgetView;
        Bitmap g = drawn(grad);
        // Column 1 at rows 1 and height minus 2 stays just inside the edges. Limits of 200 and 55
        // allow for the blending a gradient has even near its ends.
        assertTrue(Color.red(g.getPixel(1, 1)) > 200 && Color.blue(g.getPixel(1, 1)) < 55);
        assertTrue(Color.blue(g.getPixel(1, g.getHeight() - 2)) > 200
                && Color.red(g.getPixel(1, g.getHeight() - 2)) < 55);
        // a two-step gradient split (style 10): its top colour above, its bottom colour below
        View twoStep = main.getCurrentForm().getChildWidget("twoStep").widgetView;
        Bitmap t = drawn(twoStep);
        // Exact equality holds here because a split has no blend: each half is one solid colour.
        assertEquals(0xffff0000, t.getPixel(1, 1));
        assertEquals(0xff0000ff, t.getPixel(1, t.getHeight() - 2));
        // without a style, the two colours blend from top to bottom
        View blend = main.getCurrentForm().getChildWidget("blend").widgetView;
        Bitmap b = drawn(blend);
        int quarter = b.getPixel(1, b.getHeight() / 4);
        // At a quarter of the height, red must still exceed blue while blue is already above 30. A
        // hard split like twoStep would fail the second part.
        assertTrue(Color.red(quarter) > Color.blue(quarter) && Color.blue(quarter) > 30);
        assertTrue(main.getCurrentForm().getChildWidget("ripple").widgetView.getBackground()
                instanceof RippleDrawable);
        // a ripple with no rippleColor is drawn too
        assertTrue(main.getCurrentForm().getChildWidget("plainRipple").widgetView.getBackground()
                instanceof RippleDrawable);
    }

    /** The view as it draws itself. */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

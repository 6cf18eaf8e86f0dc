package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

/**
 * The blur property from a script: a FlexContainer and a Button get an overlay that draws them
 * blurred (RenderScript's Gaussian blur, also where the Vulkan blur is enabled but can't load), so red and blue mix at the seam.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@AppRunner.App("src/test/apps/blur")
public class BlurOverlayTest {
    @Test
    public void theBlurPropertyDrawsTheContainerBlurred() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("blurred 40"), 5000));
        List<BlurOverlay.BlurView> overlays = new ArrayList<>();
        find(main.getWindow().getDecorView(), overlays);
        assertEquals(3, overlays.size());
        assertEquals(2, FlexContainer.blurOverlayCount);
        View box = (View) overlays.get(0).getParent();
        assertBlurredSeam(box);
        // A container 1px high is too small to capture: it draws without a blur.
        View thin = main.getCurrentForm().getChildWidget("thin").widgetView;
        thin.draw(new Canvas(Bitmap.createBitmap(thin.getWidth(), 1, Bitmap.Config.ARGB_8888)));
        // Where the Vulkan blur is enabled, its native library is missing here: RenderScript draws.
        KonyMain.vulkanBlurEnabled = true;
        overlays.get(0).drawn = false;
        assertBlurredSeam(box);
    }

    private static void assertBlurredSeam(View box) {
        Bitmap shot = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(shot));
        int seam = shot.getPixel(box.getWidth() / 2, box.getHeight() / 2);
        assertTrue(Integer.toHexString(seam), Color.red(seam) > 40 && Color.blue(seam) > 40);
    }

    private static void find(View view, List<BlurOverlay.BlurView> found) {
        if (view instanceof BlurOverlay.BlurView) {
            found.add((BlurOverlay.BlurView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}

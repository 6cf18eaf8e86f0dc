package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;

// Scales the intrinsic size of the bitmap from 160 dpi to the default screen density.
public class DensityBitmapDrawable extends BitmapDrawable {
    /**
     * Computed once, when the class loads. A later change in density is not picked up.
     */
    private static int screenDensity = computeScreenDensity();

    /**
     * Shares the same Bitmap with every drawable created through newDrawable.
     */
    private BitmapState constantState;

    // bitmapWidth is the width of bitmap specified as src image and
    // bitmapHeight is height of bitmap specified as src image.
    private int bitmapWidth = -1, bitmapHeight = -1;

    static final class BitmapState extends ConstantState {
        Bitmap bitmap;
        int changingConfigurations;

        BitmapState(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Drawable newDrawable() {
            return new DensityBitmapDrawable(bitmap);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }

    public DensityBitmapDrawable(Bitmap bmp) {
        super(bmp);
        constantState = new BitmapState(bmp);
        bitmapWidth = bmp.getWidth();
        bitmapHeight = bmp.getHeight();
    }

    /**
     * Rounds to the nearest pixel. Example: size 101 from 160 to 240 gives (24240 + 80) / 160 =
     * 152.
     */
    public static int scaleForDensity(int size, int sdensity, int tdensity) {
        if (sdensity == tdensity) return size;
        int val = (size * tdensity + (sdensity >> 1)) / sdensity;
        return val;
    }

    static int computeScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        // Rounds the density scale to whole dpi. Example: 2.625 * 160 + 0.5 = 420.5, which becomes
        // 420.
        int densityDpi = (int) (metrics.density * 160f + 0.5f);
        return densityDpi;

    }

    @Override
    public int getIntrinsicWidth() {
        if (getBitmap() == null)
            return -1;// if bitmap does not exist, return -1.
        // When KonyMain.sdkVersion is below 4, the platform's own intrinsic size is used instead of the
        // 160-dpi scaling.
        if (KonyMain.sdkVersion < 4)

            return super.getIntrinsicWidth();
        else
            return scaleForDensity(bitmapWidth, 160, screenDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        if (getBitmap() == null)
            return -1; // if bitmap does not exist, return -1.
        if (KonyMain.sdkVersion < 4)
            return super.getIntrinsicHeight();
        else
            return scaleForDensity(bitmapHeight, 160, screenDensity);
    }

    /**
     * Copies the current changing configurations into the shared state each time it is requested.
     */
    public final ConstantState getDensityConstantState() {
        constantState.changingConfigurations = getChangingConfigurations();
        return constantState;
    }

}

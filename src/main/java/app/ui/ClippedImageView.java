/*
 * Draws its image clipped to a rectangle set by applyClip, which stores the bounds and forces a
 * redraw; the clip takes effect on the next onDraw.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ClippedImageView extends ImageView {

    /**
     * Starts as an empty rectangle, so until applyClip succeeds onDraw clips everything away and
     * nothing is drawn.
     */
    private final Rect clipRect = new Rect();

    public ClippedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping before the superclass draws confines the image to clipRect, given in this
        // view's own canvas coordinates.
        canvas.clipRect(clipRect);
        super.onDraw(canvas);
    }

    public void applyClip(int left, int top, int right, int bottom) {
        final Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        final int iw = getWidth();
        final int ih = getHeight();
        // Calls made before layout (zero width or height) or without a drawable are ignored and
        // leave the old clip in place.
        if(iw <= 0 || ih <= 0) {
            return;
        }
        clipRect.set(left, top, right, bottom);
        invalidate();
    }
}

/*
 * Gives a view a rounded-rectangle outline inset by an optional Rect, with outline alpha 0.
 */
package app.ui;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundRectOutlineProvider extends ViewOutlineProvider
{
    private Rect bounds;
    int        radius;

    public RoundRectOutlineProvider(Rect bounds, int radius)
    {
        this.bounds = bounds;
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline)
    {
        int width = 0, height = 0, left = 0, top = 0;

        width = view.getWidth();
        height = view.getHeight();
        if (bounds != null)
        {
            left += bounds.left;
            top += bounds.top;
            // right and bottom act as insets subtracted from the size: a width of 100 with
            // bounds.right 10 gives a right edge of 90.
            width -= bounds.right;
            height -= bounds.bottom;
        }

        outline.setRoundRect(left, top, width, height, radius);
        outline.setAlpha(0.0f);
    }

}

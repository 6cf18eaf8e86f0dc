package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The separator between the rows of a segment list: a line of the separator colour and thickness
 * drawn below each row (orientation 1, vertical) or to its right (0, horizontal). The list reads
 * the room it takes (getOffset, getDividerHeight) when it measures rows and scrolls to a row.
 */
public class ScrollOffsetHelper extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Paint paint = new Paint();
    private int thickness = 0;

    public ScrollOffsetHelper(int orientation) {
        this.orientation = orientation;
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setSeparatorColor(int color) {
        setColor(color);
    }

    public void setThickness(int thickness) {
        this.thickness = Math.max(0, thickness);
    }

    public void setSeparatorThickness(int thickness) {
        setThickness(thickness);
    }

    /** The room after each row (below it, or right of it). */
    public int getOffset() {
        return thickness;
    }

    public int getDividerHeight() {
        return orientation == 1 ? thickness : 0;
    }

    /** Where a row scrolled to the start sits: the separator goes after rows, so at the start. */
    public int getScrollOffset() {
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (thickness <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 1) {
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + thickness, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}

package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.api.ui.Skin;

/**
 * The line is added to its own LinearLayout, returned by getContainer. That layout's params follow
 * the line's orientation and thickness.
 */
public class LineView extends View implements LineWidget {

    private Paint paint;
    private LinearLayout.LayoutParams containerParams = null;
    private LinearLayout.LayoutParams lineParams = null;
    private LinearLayout container = null;
    private int thickness;
    private int styleMode;
    /**
     * Orientation 1 gives a horizontal line. Any other value, including this default of 2, takes
     * the vertical branch in applyThickness.
     */
    private int orientation = 2;
    /**
     * Holds the unconverted thickness set while the style is solid, so switching back from dotted
     * can restore it.
     */
    private int savedThickness;

    /**
     * Constructor for the LineView element
     *
     * @param context The context
     */
    public LineView(Context context) {
        super(context);
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    /**
     * Sets the color of the line
     *
     * @param colorValue The line color
     */
    @Override
    public void setColor(int colorValue) {
        paint.setColor(colorValue);
        invalidate();
    }

    /**
     * Sets if the line is vertical or horizontal
     *
     * @param Orientation Line orientation style
     */
    @Override
    public void setOrientation(int Orientation) {
        this.orientation = Orientation;
        // Reapplies the current thickness so the width and height params move to the new axis.
        applyThickness(thickness);
    }

    /**
     * Sets the style (solid or dotted line) of the line
     *
     * @param Style Line style: dotted or solid
     */
    @Override
    public void setStyle(int Style) {
        // Create the dotted effect
        if (Style == 1) {
            // styleMode is set before applyThickness so that the forced thickness of 1 does not
            // overwrite savedThickness.
            styleMode = 1;
            applyThickness(1);
            paint.setPathEffect(new DashPathEffect(new float[] {2,2,2,2}, 1));
        } // Normal line
        else if (Style == 0) {
            // styleMode is reset first so that applyThickness records the restored value. Style
            // values other than 0 and 1 change nothing but still redraw.
            styleMode = 0;
            paint.setPathEffect(null);
            applyThickness(savedThickness);
        }
        invalidate();
    }

    /**
     * Sets the line thickness of the line
     *
     * @param Thickness Line thickness value
     */
    public void applyThickness(int Thickness) {
        this.thickness = Thickness;
        int temp = Skin.dpToPx(Thickness);
        if (styleMode == 0)
            savedThickness = Thickness;
        paint.setStrokeWidth(temp);
        if (orientation == 1) {
            lineParams.height = temp;
            lineParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            lineParams.width = temp;
            lineParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            containerParams.width = temp;
        }
    }

    /**
     * Sets if container is match_parent or something else
     *
     * @param val true or false
     */
    @Override
    public void setMatchParent(boolean val) {
        // Only widths change here; heights keep what applyThickness set.
        containerParams.width = (val) ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        lineParams.width = (val) ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    boolean attached = false;

    @Override
    public void attach() {

        // Without this guard a second call would add the view to the container again while it
        // already has a parent.
        if (attached) {
            return;
        }

        container.setLayoutParams(containerParams);
        container.addView(this, lineParams);

        attached = true;
    }

    public View getContainer() {
        return container;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private Rect bounds;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (bounds != null) {
            bounds.set(l, t, r, b);
        } else {
            bounds = new Rect(l, t, r, b);
        }
        // This replaces the stroke width from applyThickness with the laid-out height, so the line
        // fills the view vertically. For example, t 10 and b 14 give a 4 px stroke.
        paint.setStrokeWidth(b - t);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line runs along the vertical center, so a stroke equal to the height covers the
        // view. For a height of 4, the center is at 2 and the stroke spans 0 to 4.
        canvas.drawLine(0f, getMeasuredHeight() / 2f, getMeasuredWidth(), getMeasuredHeight() / 2f, paint);
    }

    @Override
    public long getDefaultWidth() {
        return ThemeConfig.getSpec("LineWidth");
    }

    @Override
    public long getDefaultHeight() {
        return ThemeConfig.getSpec("LineHeight");
    }

    @Override
    public String getWidgetType() {
        return "KonyLine";
    }
}

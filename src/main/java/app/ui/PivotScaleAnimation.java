package app.ui;

import android.view.animation.Transformation;

/**
 * Scales a view from (fromX, fromY) to (toX, toY) about a pivot given in pixels of the view.
 */
public class PivotScaleAnimation extends ReversibleAnimation {

    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;
    private final float pivotX;
    private final float pivotY;

    public PivotScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setScale(fromX + (toX - fromX) * interpolatedTime, fromY + (toY - fromY) * interpolatedTime,
                pivotX, pivotY);
    }
}

package app.ui;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

/**
 * Scales a view from (fromX, fromY) to (toX, toY) about a pivot given in pixels of the view.
 */
public class PivotScaleAnimation extends ScaleAnimation implements AnimationHost {

    private Interpolator interpolator;
    private Interpolator reverseInterpolator;

    public PivotScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        super(fromX, toX, fromY, toY, pivotX, pivotY);
    }

    @Override
    public Interpolator getForwardInterpolator() {
        return this.interpolator;
    }

    @Override
    public Interpolator getReverseInterpolator() {
        return reverseInterpolator;
    }

    /**
     * Pairs a forward interpolator with the one the step runs backwards with; unlisted types and
     * null get InvertedInterpolator.
     */
    public void updateInterpolators(Interpolator interpolator) {
        this.interpolator = interpolator;
        this.reverseInterpolator = AnimationUtil.reverseInterpolatorOf(interpolator);
    }

    @Override
    public long getStartOffset2() {
        return getStartOffset();
    }

    @Override
    public void setStartOffset2(long offset) {
        setStartOffset(offset);
    }

    @Override
    public Animation getAnimation() {
        return this;
    }
}

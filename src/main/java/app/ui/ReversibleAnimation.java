package app.ui;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * An animation step of a widget with the interpolator it runs forward with and the one it runs
 * backwards with.
 */
public abstract class ReversibleAnimation extends Animation implements AnimationHost {

    private Interpolator interpolator;
    private Interpolator reverseInterpolator;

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

package app.ui;

import android.view.animation.Interpolator;

/**
 * Interpolator that returns the complement ({@code |value - 1|}) of the wrapped interpolator's result, or of the
 * input itself when no interpolator is wrapped.
 */
public class InvertedInterpolator implements Interpolator {
    private Interpolator wrapped;

    public InvertedInterpolator() {
        super();
    }

    public InvertedInterpolator(Interpolator interpolator) {
        super();
        this.wrapped = interpolator;
    }

    /**
     * Returns the complementary interpolated value.
     */
    @Override
    public float getInterpolation(float input) {
        if (this.wrapped != null) {
            input = this.wrapped.getInterpolation(input);
        }
        // For inputs in 0..1 this is 1 minus the value, e.g. 0.25 becomes 0.75. An overshoot such
        // as 1.2 gives 0.2, not -0.2.
        return Math.abs(input - 1.0f);
    }
}

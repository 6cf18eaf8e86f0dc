package app.ui;

import android.view.animation.Interpolator;

/**
 * The partner that the CSS animations play an accelerate-decelerate step with when it runs
 * backwards: the accelerate-decelerate curve from its end to its start (1 - f(t)), as
 * InvertedInterpolator is the partner of the linear one.
 */
public class AccelerateDecelerateCompat implements Interpolator {

    public AccelerateDecelerateCompat() {
    }

    @Override
    public float getInterpolation(float input) {
        float forward = (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
        return 1.0f - forward;
    }
}

/*
 * Animates a LuaWidget's weight from one value to another, setting it on each frame. It also
 * serves as an AnimationHost whose reverse interpolator is derived from the forward one.
 * updateInterpolators must be called first, since until then both interpolator getters return
 * null. The start-offset methods delegate to Animation's own offset.
 */
package app.ui;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public class WeightAnimation extends Animation implements AnimationHost {

    private LuaWidget widget;

    private float fromWeight;
    private float toWeight;

    private Interpolator interpolator;
    private Interpolator reverseInterpolator;

    public WeightAnimation(LuaWidget w, float fromWeight, float toWeight) {

        this.fromWeight = fromWeight;
        this.toWeight = toWeight;
        this.widget = w;
    }

    /**
     * Reports true because each frame changes the widget's weight rather than only applying a
     * drawing transform.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Linear blend between the two weights: from 2 to 6 at interpolated time 0.25 gives 2 + 4
        // × 0.25 = 3.
        float width = fromWeight + (toWeight - fromWeight) * interpolatedTime;

        widget.setWeight(width);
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
     * Picks a reverse partner for the given interpolator. Accelerate and decelerate swap, and
     * linear and InvertedInterpolator swap. Accelerate-decelerate maps to
     * AccelerateDecelerateCompat, and any other type, including null, falls back to
     * InvertedInterpolator.
     */
    public void updateInterpolators(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (this.interpolator instanceof LinearInterpolator) {
            this.reverseInterpolator = new InvertedInterpolator();
        } else if (this.interpolator instanceof AccelerateInterpolator) {
            this.reverseInterpolator = new DecelerateInterpolator();
        } else if (this.interpolator instanceof DecelerateInterpolator) {
            this.reverseInterpolator = new AccelerateInterpolator();
        } else if (this.interpolator instanceof InvertedInterpolator) {
            this.reverseInterpolator = new LinearInterpolator();
        } else if (this.interpolator instanceof AccelerateDecelerateInterpolator) {
            this.reverseInterpolator = new AccelerateDecelerateCompat();
        } else {
            this.reverseInterpolator = new InvertedInterpolator();
        }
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

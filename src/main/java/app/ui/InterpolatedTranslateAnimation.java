/*
 * Moves a view by a translation whose forward interpolator is paired with a derived reverse
 * interpolator, and exposes both through AnimationHost together with start-offset accessors that
 * forward to the inherited Animation offset. Both getters return null until updateInterpolators
 * has run.
 */
package app.ui;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class InterpolatedTranslateAnimation extends TranslateAnimation implements AnimationHost
{
    /**
     * Both start null; each call to updateInterpolators replaces them.
     */
    private Interpolator interpolator, reverseInterpolator;

    public InterpolatedTranslateAnimation(final float fromXDelta, final float toXDelta, final float fromYDelta, final float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }
    
    @Override
    public Interpolator getForwardInterpolator() {
        return this.interpolator;
    }
    
    @Override
    public Interpolator getReverseInterpolator() {
        return this.reverseInterpolator;
    }
    
    // Stores the interpolator and picks a matching one for the reverse run
    public void updateInterpolators(final Interpolator interpolator) {
        this.interpolator = interpolator;
        // The checks run in order, so a subclass takes the first branch of a type it extends.
        // Accelerate and decelerate swap, linear and InvertedInterpolator swap, and any other
        // type, including null, gets an InvertedInterpolator.
        if (interpolator instanceof LinearInterpolator) {
            this.reverseInterpolator = new InvertedInterpolator();
        }
        else if (interpolator instanceof AccelerateInterpolator) {
            this.reverseInterpolator = new DecelerateInterpolator();
        }
        else if (interpolator instanceof DecelerateInterpolator) {
            this.reverseInterpolator = new AccelerateInterpolator();
        }
        else if (interpolator instanceof InvertedInterpolator) {
            this.reverseInterpolator = new LinearInterpolator();
        }
        else if (interpolator instanceof AccelerateDecelerateInterpolator) {
            this.reverseInterpolator = new AccelerateDecelerateCompat();
        }
        else {
            this.reverseInterpolator = new InvertedInterpolator();
        }
    }
    
    @Override
    public long getStartOffset2() {
        // The two offset accessors only forward to the inherited start offset.
        return getStartOffset();
    }
    
    @Override
    public void setStartOffset2(final long startoffset) {
        setStartOffset(startoffset);
    }
    
    @Override
    public Animation getAnimation() {
        // The host is the animation itself.
        return this;
    }
}

/*
 * Resizes a LuaWidget along one axis on each animation frame by blending linearly between the
 * start and end sizes. The axis is chosen in the constructor from which dimension is zero at both
 * ends. For AnimationHost, it exposes itself, its start offset and a forward and reverse
 * interpolator pair set by updateInterpolators.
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

public class ResizeAnimation extends Animation implements AnimationHost {

    private static int MODE_WIDTH = 0;
    private static int MODE_HEIGHT = 1;

    private float toHeight;
    private float fromHeight;
    private float toWidth;
    private float fromWidth;
    private int mode = -1;
    private LuaWidget widget;

    private Interpolator interpolator;
    private Interpolator pairedInterpolator;

    public ResizeAnimation(LuaWidget mLuaWidget, float fWidth, float fHeight, float tWidth, float tHeight) {
        toHeight = tHeight;
        toWidth = tWidth;
        fromHeight = fHeight;
        fromWidth = fWidth;

        // Zero height at both ends selects width mode, and zero width at both ends selects height
        // mode. If both hold, the later check wins; if neither holds, mode stays -1 and nothing is
        // resized.
        if (fromHeight == toHeight && fromHeight == 0)
            mode = 0;

        if (fromWidth == toWidth && fromWidth == 0)
            mode = 1;

        widget = mLuaWidget;
    }

    public boolean willChangeBounds() {
        return true;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (mode == MODE_HEIGHT) {
            // From 100 to 300 at time 0.25 this gives 150, and the cast truncates it to an int.
            float height = (toHeight - fromHeight) * interpolatedTime + fromHeight;
            widget.setHeight((int) height);
        }


        if (mode == MODE_WIDTH) {
            float width = (toWidth - fromWidth) * interpolatedTime + fromWidth;
            widget.setWidth((int) width);
        }
    }

    @Override
    public Interpolator getForwardInterpolator() {
        return interpolator;
    }

    @Override
    public Interpolator getReverseInterpolator() {
        return pairedInterpolator;
    }

    /**
     * Accelerate and decelerate pair with each other, and linear pairs with InvertedInterpolator
     * both ways. Accelerate-decelerate gets AccelerateDecelerateCompat, and any other easing falls
     * back to InvertedInterpolator.
     */
    public void updateInterpolators(Interpolator ease) {
        this.interpolator = ease;
        if (ease instanceof LinearInterpolator) {
            pairedInterpolator = new InvertedInterpolator();
        } else if (ease instanceof AccelerateInterpolator) {
            pairedInterpolator = new DecelerateInterpolator();
        } else if (ease instanceof DecelerateInterpolator) {
            pairedInterpolator = new AccelerateInterpolator();
        } else if (ease instanceof InvertedInterpolator) {
            pairedInterpolator = new LinearInterpolator();
        } else if (ease instanceof AccelerateDecelerateInterpolator) {
            pairedInterpolator = new AccelerateDecelerateCompat();
        } else {
            pairedInterpolator = new InvertedInterpolator();
        }
    }

    @Override
    public long getStartOffset2() {
        return getStartOffset();
    }

    @Override
    public void setStartOffset2(long startoffset) {
        setStartOffset(startoffset);
    }

    @Override
    public Animation getAnimation() {
        return this;
    }

}

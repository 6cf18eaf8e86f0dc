package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * Moves a widget's view from (fromX, fromY) to (toX, toY) pixels by scrolling it (a positive
 * offset scrolls by its negative, as CssViewAnimator writes translations), so the view stays
 * where the step left it.
 */
public class WidgetTranslateAnimation extends Animation implements AnimationHost {

    private LuaWidget widget;
    private float fromX;
    private float fromY;
    private float toX;
    private float toY;

    private Interpolator interpolator;
    private Interpolator reverseInterpolator;

    public WidgetTranslateAnimation(LuaWidget widget, float fromX, float fromY, float toX, float toY) {
        this.widget = widget;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = widget.getWidget();
        if (view == null) {
            return;
        }
        float x = fromX + (toX - fromX) * interpolatedTime;
        float y = fromY + (toY - fromY) * interpolatedTime;
        view.scrollTo(-(int) x, -(int) y);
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

package app.ui;

import android.view.View;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * Moves a widget's view from (fromX, fromY) to (toX, toY) pixels by scrolling it (a positive
 * offset scrolls by its negative, as CssViewAnimator writes translations), so the view stays
 * where the step left it.
 */
public class WidgetTranslateAnimation extends ReversibleAnimation {

    private LuaWidget widget;
    private float fromX;
    private float fromY;
    private float toX;
    private float toY;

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
}

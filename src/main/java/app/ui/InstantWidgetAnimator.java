/*
 * Applies a widget animation's end state at once instead of playing it over time. startAnimation
 * reads fill mode and direction from the config table into animationState and stepIndex, and
 * stores the start, end and iteration-end callbacks. It posts the start and end callbacks through
 * sendAnimationMessage, applies one step of the animation map and then tells the widget the
 * animation has ended.
 */
package app.ui;

import android.util.SparseArray;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;

public class InstantWidgetAnimator extends WidgetAnimator {
    public InstantWidgetAnimator(final LuaWidget image) {
        widget = image;
    }
    private void applyAnimationDirection(SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationMap) {
        // Only states 0 and 2 apply a step. Any other animationState, or any stepIndex outside 0
        // to 3, leaves the widget as it is.
        if (animationState == 0 || animationState == 2) {
            int index = stepIndex;
            if (index == 0) {
                applyAnimationStep(animationMap, 0, 2);
            } else if (index == 1) {
                applyAnimationStep(animationMap, 1, 2);
            } else if (index == 2) {
                // For index 2 and 3 the parity of flags picks the step. With index 2, flags 3
                // (odd) applies step 0 and flags 4 (even) applies step 1.
                if (flags % 2 == 0) {
                    applyAnimationStep(animationMap, 1, 2);
                } else {
                    applyAnimationStep(animationMap, 0, 2);
                }
            } else if (index == 3) {
                if (flags % 2 == 0) {
                    applyAnimationStep(animationMap, 0, 2);
                } else {
                    applyAnimationStep(animationMap, 1, 2);
                }
            }
        }
    }

    @Override
    public void startAnimation(final SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> sparsArry, final boolean animateNow, final Object animationConfig, final Object animationCallbacks) {
        // An empty map skips everything, including the callbacks.
        if (sparsArry.size()>0) {
            Object _obj = null;
            if (widget.isParentTypeFlex()) {
                view = widget.getWidget();
                if (widget.getParent().getWidget() != null) {
                    widget.getParent().getWidget().getMeasuredHeight();
                    widget.getParent().getWidget().getMeasuredWidth();
                }
            } else {
                view = widget.getWidget();
                if (widget.getParent().getWidget() != null) {
                    widget.getParent().getWidget().getMeasuredHeight();
                    widget.getParent().getWidget().getMeasuredWidth();
                }
            }
            // When config or callbacks are nil, these inherited fields keep their earlier values,
            // so a reused animator carries settings over from its last call.
            if (animationConfig != LuaNil.nil) {
                _obj = ((LuaTable)animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
                if (_obj!=LuaNil.nil) {
                    _obj = CommonUtil.convertType(_obj, 1);
                    if (_obj != null) {
                        // The number is cast through float to int, so a fill mode of 2.0 becomes 2
                        // and any fraction is dropped.
                        animationState = (int) ((Double)_obj).floatValue();
                    }
                }
                _obj = ((LuaTable)animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
                if (_obj!=LuaNil.nil) {
                    _obj = CommonUtil.convertType(_obj, 1);
                    if (_obj != null) {
                        stepIndex = (int) ((Double)_obj).floatValue();
                    }
                }
            }
            if (animationCallbacks != LuaNil.nil) {
                endValue = ((LuaTable)animationCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
                startValue = ((LuaTable)animationCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                animationTarget = ((LuaTable) animationCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            }
            if (startValue != null && startValue != LuaNil.nil) {
                sendAnimationMessage(startValue, pendingSteps);
            }
            if (endValue != null && endValue != LuaNil.nil) {
                // The end callback is offset from the start one by defaultUnit times flags; for
                // example pendingSteps 0, defaultUnit 500 and flags 2 give 1000.
                sendAnimationMessage(endValue, pendingSteps + defaultUnit * flags);
            }
            // The step is applied first, so onWidgetAnimationEnd and setWidgetParams run after the
            // chosen step is in place.
            applyAnimationDirection(sparsArry);
            widget.onWidgetAnimationEnd();
            widget.setWidgetParams();
        }
    }
}

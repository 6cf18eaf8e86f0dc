/*
 * An animation that changes nothing while running and applies the target visibility to the widget
 * only at the final frame, while also acting as its own AnimationHost. updateInterpolators stores
 * the forward interpolator and picks a matching reverse one; until it is called, both getters
 * return null. The start-offset accessors pass straight through to Animation's own start offset.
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

public class WidgetVisibilityAnimation extends Animation implements AnimationHost {

	private LuaWidget widget;
	private int visibility;
	private Interpolator interpolator, reverseInterpolator;

	public WidgetVisibilityAnimation(LuaWidget widget, int visibility) {
		this.widget = widget;
		this.visibility = visibility;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Only a time of exactly 1.0 triggers the change, so the widget keeps its current
		// visibility for the whole duration.
		if (interpolatedTime == 1.0f) {
			widget.setVisible(visibility);
		}
	}

	//Implement AnimationHost interface
	@Override
	public Interpolator getForwardInterpolator() {
		return interpolator;
	}

	//Implement AnimationHost interface
	@Override
	public Interpolator getReverseInterpolator() {
		return reverseInterpolator;
	}

	public void updateInterpolators(Interpolator interpolator) {
		this.interpolator = interpolator;
		// Reverses are paired: linear and inverted swap, accelerate and decelerate swap, and
		// accelerate-decelerate maps to AccelerateDecelerateCompat. Any other interpolator, null
		// included, gets an InvertedInterpolator.
		if (interpolator instanceof LinearInterpolator) {
			reverseInterpolator = new InvertedInterpolator();
		}
		else if (interpolator instanceof AccelerateInterpolator) {
			reverseInterpolator = new DecelerateInterpolator();
		}
		else if (interpolator instanceof DecelerateInterpolator) {
			reverseInterpolator = new AccelerateInterpolator();
		}
		else if (interpolator instanceof InvertedInterpolator) {
			reverseInterpolator = new LinearInterpolator();
		}
		else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			reverseInterpolator = new AccelerateDecelerateCompat();
		} else {
			reverseInterpolator = new InvertedInterpolator();
		}
	}

	//Implement AnimationHost interface
	@Override
	public long getStartOffset2() {
		return getStartOffset();
	}

	//Implement AnimationHost interface
	@Override
	public Animation getAnimation() {
		return this;
	}

	//Implement AnimationHost interface
	@Override
	public void setStartOffset2(long startOffset) {
		setStartOffset(startOffset);
	}
}

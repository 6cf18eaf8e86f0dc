/*
 * Turns animation descriptions into Android objects. It inflates view animations and animator sets
 * from app resources by name, and converts a script-side table of keyframe steps into per-property
 * keyframe maps. It also starts or cancels the ObjectAnimator targets of WidgetAnimator arguments
 * and picks a backward interpolator for a forward one. parseStepsFromObject takes raw script
 * values and delegates to parseSteps, whose result is a SparseArray keyed by numeric property id;
 * each value is a TreeMap ordered by step, and each step holds a one-entry SparseArray with the
 * AnimationProperty under that same id. The methods share no state apart from the constant key
 * strings.
 */
package app.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

public class AnimationUtil {

	/**
	 * Key names looked up inside each step table: stepConfigKey marks the per-step settings that
	 * are skipped as a property, timingFunctionKey is read inside those settings, and transformKey
	 * and visibilityKey are matched directly instead of through LuaWidget constants.
	 */
	private static String stepConfigKey = "stepConfig";
	private static String timingFunctionKey = "timingFunction";
	private static String transformKey = "transform";
	private static String visibilityKey = "visibility";

	/**
	 * Resolves the name to an id in the app's own "anim" resources; getIdentifier returns 0 for an
	 * unknown name, so the method returns null instead of throwing and callers must check for
	 * null.
	 */
	public static Animation loadAnimation(String animName) {

		int animID = KonyMain.getAppContext().getResources().getIdentifier(animName, "anim", KonyMain.getAppContext().getPackageName());
		if (animID > 0)
			return (Animation) AnimationUtils.loadAnimation(KonyMain.getAppContext(), animID);
		else
			return null;
	}

	/**
	 * Same lookup in the "animator" resources; the cast requires the resource to inflate to an
	 * AnimatorSet, so a file whose root is a single objectAnimator throws ClassCastException here,
	 * while an unknown name returns null.
	 */
	public static AnimatorSet loadAnimator(String animName) {
		int animatorID = KonyMain.getAppContext().getResources().getIdentifier(animName, "animator", KonyMain.getAppContext().getPackageName());
		if (animatorID > 0)
			return (AnimatorSet) AnimatorInflater.loadAnimator(KonyMain.getAppContext(), animatorID);
		else
			return null;
	}

	/**
	 * Object from the animation table is parsed to extract all the steps and their corresponding properties,
	 * only for the animation properties set
	 * @param animtionDef Lua Table storing the animation properties
	 * @return A sparse array keyed by property id, each holding a treemap from step to the property values of that step
	 * @throws LuaError if step 100 is not set
	 */
	public static SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> parseSteps(LuaTable animtionDef) {

		// Filled only after every step has been read and only if step 100 exists, so a definition
		// without it never yields a partial map.
		SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> propertyMap = new SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>>();

		// One TreeMap per property keyed by step, so keyframes come out in ascending order
		// whatever order the Hashtable iterates in; keys "100", "0" and "50" are read back as 0,
		// 50, 100.
		TreeMap<Float, SparseArray<AnimationProperty>> heightStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> widthStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> weightStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> topStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> leftStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> rightStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> bottomStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> transformStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> visibilityStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> centerXStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> centerYStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> minWidthStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> maxWidthStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> minHeightStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> maxHeightStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> opacityStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> zIndexStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();

		TreeMap<Float, SparseArray<AnimationProperty>> backgroundColorStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> anchorPointStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> gradientBorderStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> borderWidthStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> borderColorStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();
		TreeMap<Float, SparseArray<AnimationProperty>> cornerRadiusStepMap = new TreeMap<Float, SparseArray<AnimationProperty>>();

		LuaTable stepTable = null;
		Object stepObject = null;
		Object propertyValue;
		// Fetch properties for corresponding steps of the animation
		Hashtable steps = animtionDef.map;
		Iterator stepIterator = steps.keySet().iterator();
		float step;
		// Set once any key reaches 100 after truncation; it is checked only after the loop ends.
		boolean hasStep100 = false;
		while (stepIterator.hasNext()) {

			stepObject = (Object) stepIterator.next();

			// Every key of the definition must hold a number, such as "50" (the engine may hand a
			// step key over as the number 50). Any other key throws NumberFormatException.
			step = Float.parseFloat(stepObject.toString());
			// The cast truncates, so a key of "100.5" also counts as step 100 while "99.9" does
			// not.
			if ((int) step == 100)
				hasStep100 = true;

			// Each step's value must be a LuaTable; any other value throws ClassCastException
			// here.
			stepTable = (LuaTable) steps.get(stepObject);
			// Fetch stepConfig
			// Same interpolater is considered for all properties of the step if set in stepConfig
			LuaTable animationStepConfig = null;
			Object animationTimingFunction = null;
			Object interpolaterType = null;
			// Both assignments happen inside the condition. When the step has no stepConfig, or
			// its timingFunction is nil, interpolaterType stays null; otherwise the same
			// timingFunction object is handed to every property of this step.
			if ((animationStepConfig = (LuaTable) stepTable.map.get(stepConfigKey)) != null
					&& (animationTimingFunction = animationStepConfig.getTable(timingFunctionKey)) != LuaNil.nil)
				interpolaterType = animationTimingFunction;

			// Fetch all properties corresponding to the steps
			Iterator<String> propertyIterator = (Iterator) stepTable.map.keySet().iterator();
			String property = null;
			propertyValue = 0;
			while (propertyIterator.hasNext()) {
				property = propertyIterator.next();
				// The settings entry holds configuration, not an animated value, so it gets no
				// AnimationProperty.
				if (property.compareTo(stepConfigKey) == 0) {
					continue;
				}
				else {
					// A fresh one-entry list per property, keyed by the same id the property's map
					// gets in propertyMap, so a lookup by id works at both levels.
					SparseArray<AnimationProperty> propertyList = new SparseArray<AnimationProperty>();
					propertyValue = stepTable.getTable(property);
					// Each recognised key builds AnimationProperty(id, value, interpolator, step)
					// and stores it under this step in its property's TreeMap; unrecognised keys
					// match no branch and are dropped. If two keys parse to the same float, such
					// as "50" and "50.0", put replaces the entry from whichever step was iterated
					// first.
					if (property.equals(LuaWidget.ATTR_WIDGET_HEIGHT)) {
						AnimationProperty obj = new AnimationProperty(0, propertyValue, interpolaterType, step);
						propertyList.put(0, obj);
						heightStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_WIDTH)) {
						AnimationProperty obj = new AnimationProperty(1, propertyValue, interpolaterType, step);
						propertyList.put(1, obj);
						widthStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_TOP)) {
						AnimationProperty obj = new AnimationProperty(3, propertyValue, interpolaterType, step);
						propertyList.put(3, obj);
						topStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_LEFT)) {
						AnimationProperty obj = new AnimationProperty(4, propertyValue, interpolaterType, step);
						propertyList.put(4, obj);
						leftStepMap.put(step, propertyList);

					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_RIGHT)) {
						AnimationProperty obj = new AnimationProperty(6, propertyValue, interpolaterType, step);
						propertyList.put(6, obj);
						rightStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_BOTTOM)) {
						AnimationProperty obj = new AnimationProperty(5, propertyValue, interpolaterType, step);
						propertyList.put(5, obj);
						bottomStepMap.put(step, propertyList);
					}
					else if (property.equals(visibilityKey)) {
						// Visibility is read raw and cast to Boolean, then turned into an Integer,
						// true becoming 1 and false 0; a value that is not a Boolean throws
						// ClassCastException.
						Boolean visibility = (Boolean) stepTable.map.get(property);
						propertyValue = visibility ? 1 : 0;
						AnimationProperty obj = new AnimationProperty(20, propertyValue, interpolaterType, step);
						propertyList.put(20, obj);
						visibilityStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_CENTERX)) {
						AnimationProperty obj = new AnimationProperty(25, propertyValue, interpolaterType, step);
						propertyList.put(25, obj);
						centerXStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_CENTERY)) {
						AnimationProperty obj = new AnimationProperty(26, propertyValue, interpolaterType, step);
						propertyList.put(26, obj);
						centerYStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_MIN_WIDTH)) {
						AnimationProperty obj = new AnimationProperty(21, propertyValue, interpolaterType, step);
						propertyList.put(21, obj);
						minWidthStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_MAX_WIDTH)) {
						AnimationProperty obj = new AnimationProperty(22, propertyValue, interpolaterType, step);
						propertyList.put(22, obj);
						maxWidthStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_MIN_HEIGHT)) {
						AnimationProperty obj = new AnimationProperty(23, propertyValue, interpolaterType, step);
						propertyList.put(23, obj);
						minHeightStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_MAX_HEIGHT)) {
						AnimationProperty obj = new AnimationProperty(24, propertyValue, interpolaterType, step);
						propertyList.put(24, obj);
						maxHeightStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_OPACITY)) {
						AnimationProperty obj = new AnimationProperty(27, propertyValue, interpolaterType, step);
						propertyList.put(27, obj);
						opacityStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_ZINDEX)) {
						AnimationProperty obj = new AnimationProperty(28, propertyValue, interpolaterType, step);
						propertyList.put(28, obj);
						zIndexStepMap.put(step, propertyList);
					}
					else if (property.equals(transformKey)) {
						AnimationProperty obj = new AnimationProperty(7, propertyValue, interpolaterType, step);
						propertyList.put(7, obj);
						transformStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR)) {
						// Background color, anchor point, gradient border and border color go
						// through the five-argument constructor with false, while the other
						// properties use the four-argument form.
						AnimationProperty obj = new AnimationProperty(29, propertyValue, interpolaterType, false, step);
						propertyList.put(29, obj);
						backgroundColorStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_ANCHOR_POINT)) {
						AnimationProperty obj = new AnimationProperty(30, propertyValue, interpolaterType, false, step);
						propertyList.put(30, obj);
						anchorPointStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER)) {
						AnimationProperty obj = new AnimationProperty(31, propertyValue, interpolaterType, false, step);
						propertyList.put(31, obj);
						gradientBorderStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_BORDER_WIDTH)) {
						AnimationProperty obj = new AnimationProperty(32, propertyValue, interpolaterType, step);
						propertyList.put(32, obj);
						borderWidthStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_BORDER_COLOR)) {
						AnimationProperty obj = new AnimationProperty(33, propertyValue, interpolaterType, false, step);
						propertyList.put(33, obj);
						borderColorStepMap.put(step, propertyList);
					}
					else if (property.equals(LuaWidget.ATTR_WIDGET_CORNER_RADIUS)) {
						AnimationProperty obj = new AnimationProperty(34, propertyValue, interpolaterType, step);
						propertyList.put(34, obj);
						cornerRadiusStepMap.put(step, propertyList);
					}
				}
			}
		}

		// An animation definition must contain step 100
		if (hasStep100) {
			// All 23 maps are attached even when empty, so a lookup for any of these ids returns a
			// TreeMap rather than null; weight (id 2) has no branch in the loop and so stays
			// empty. Without step 100, including for an empty definition, LuaError 101 is thrown
			// instead.
			propertyMap.put(0, heightStepMap);
			propertyMap.put(1, widthStepMap);
			propertyMap.put(2, weightStepMap);
			propertyMap.put(3, topStepMap);
			propertyMap.put(4, leftStepMap);
			propertyMap.put(6, rightStepMap);
			propertyMap.put(5, bottomStepMap);
			propertyMap.put(7, transformStepMap);
			propertyMap.put(20, visibilityStepMap);
			propertyMap.put(24, maxHeightStepMap);
			propertyMap.put(23, minHeightStepMap);
			propertyMap.put(22, maxWidthStepMap);
			propertyMap.put(21, minWidthStepMap);
			propertyMap.put(25, centerXStepMap);
			propertyMap.put(26, centerYStepMap);
			propertyMap.put(27, opacityStepMap);
			propertyMap.put(28, zIndexStepMap);
			propertyMap.put(29, backgroundColorStepMap);
			propertyMap.put(30, anchorPointStepMap);
			propertyMap.put(31, gradientBorderStepMap);
			propertyMap.put(32, borderWidthStepMap);
			propertyMap.put(33, borderColorStepMap);
			propertyMap.put(34, cornerRadiusStepMap);
		}
		else
			throw new LuaError(101, "Error", "Animation step 100 has not been set");
		// The double cast changes only the static type; the same propertyMap object is returned.
		return (SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>>) (SparseArray) propertyMap;
	}

	/**
	 * LuaNil.nil gives null without parsing; any other value must be a LuaTable, and parseSteps's
	 * LuaError for a missing step 100 reaches the caller.
	 */
	public static Object parseStepsFromObject(Object animation) {
		Object param = null;

		if (animation != LuaNil.nil)
			param = AnimationUtil.parseSteps((LuaTable) animation);
		return param;
	}

	/**
	 * Starts the target of each WidgetAnimator whose target is an ObjectAnimator, one by one in
	 * argument order; null entries, null targets and other target types are skipped.
	 */
	public static Object startAnimators(WidgetAnimator... animations) {
		Object animationConfig = null;
		android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
		for (WidgetAnimator animation : animations) {
			if (animation != null && animation.getTarget() != null) {
				if (animation.getTarget() instanceof ObjectAnimator) {
					((android.animation.ObjectAnimator) animation.getTarget()).start();
				}
			}
		}
		// Returns the same argument array, which can later be handed to cancelAnimators.
		return (Object) animations;
	}

	/**
	 * Mirror of startAnimators: cancels each ObjectAnimator target and skips null entries, null
	 * targets and other target types.
	 */
	public static void cancelAnimators(WidgetAnimator... animations) {
		for (WidgetAnimator animation : animations) {
			if (animation != null && animation.getTarget() != null) {
				if (animation.getTarget() instanceof ObjectAnimator) {
					((android.animation.ObjectAnimator) animation.getTarget()).cancel();
				}
			}
		}
	}

    /**
     * The interpolator a step runs backwards with, paired with its forward one; unlisted types and
     * null get InvertedInterpolator.
     */
    public static android.view.animation.Interpolator reverseInterpolatorOf(android.view.animation.Interpolator forward) {
        // Forward and reverse swap in pairs: linear with InvertedInterpolator, accelerate with
        // decelerate; the AccelerateDecelerateInterpolator case returns
        // AccelerateDecelerateCompat. Each call returns a new instance.
        if (forward instanceof android.view.animation.LinearInterpolator) {
            return new InvertedInterpolator();
        } else if (forward instanceof android.view.animation.AccelerateInterpolator) {
            return new android.view.animation.DecelerateInterpolator();
        } else if (forward instanceof android.view.animation.DecelerateInterpolator) {
            return new android.view.animation.AccelerateInterpolator();
        } else if (forward instanceof InvertedInterpolator) {
            return new android.view.animation.LinearInterpolator();
        } else if (forward instanceof android.view.animation.AccelerateDecelerateInterpolator) {
            return new AccelerateDecelerateCompat();
        }
        return new InvertedInterpolator();
    }
}

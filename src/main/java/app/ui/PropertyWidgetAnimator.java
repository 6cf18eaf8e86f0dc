/*
 * Animates a widget's layout and visual properties from percent-keyed steps, using the platform's
 * property animation classes. startAnimation first saves the widget's current state and its stored
 * table values. It then reads duration, delay, fill mode, direction and iteration count from the
 * animation table, and uses buildKeyframes to turn each property's steps into
 * PropertyValuesHolders on one ObjectAnimator that targets the widget. On each frame
 * KeyframeEvaluator eases the step, converts both ends to pixels, and writes the result through
 * the matching setter or interpolate helper. Listeners apply a first or final step or restore the
 * saved state according to the fill mode, and raise the start, iteration-end and end callbacks;
 * onFinished cancels the run.
 */
package app.ui;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.util.SparseArray;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Implementation of Animation for a Widget based on Android Native ObjectAnimator.
 */
public class PropertyWidgetAnimator extends WidgetAnimator {

    // The Flex properties
    private Object savedFlexWidth, savedFlexHeight, savedFlexTop, savedFlexBottom, savedFlexLeft,
            savedFlexRight, savedFlexMaxHeight, savedFlexMinHeight, savedFlexMaxWidth,
            savedFlexMinWidth, savedFlexCenterX, savedFlexCenterY;
    /**
     * Captured by captureWidgetState and written back by applyWidgetState. interpolateOpacity also
     * uses savedOpacity when one end of a step is NaN, and interpolateZIndex uses savedZIndex when
     * one end is NaN or -1.
     */
    private float savedOpacity, savedZIndex;
    /**
     * savedBackgroundColor and savedBorderColor keep the LuaNil.nil default until
     * captureWidgetState finds a value for them. With that default, applyWidgetState skips
     * restoring them unless the widget reports the property as animated. The other three are
     * overwritten on every capture.
     */
    private Object savedBackgroundColor = LuaNil.nil, savedAnchorPoint, savedGradientBorder = LuaNil.nil, savedBorderWidth = LuaNil.nil, savedBorderColor = LuaNil.nil, savedCornerRadius = LuaNil.nil;
    /**
     * Transform read at capture time and handed back by applyWidgetState. prepareTransform may set
     * its marked flag when either end of the first frame's step is marked.
     */
    private Object savedTransform;
    /**
     * Raw attribute values read by captureTableValues before any frame runs. applyTableValues
     * writes them back when the run ends under fill mode 1.
     */
    private Object tableWidth, tableHeight, tableTop, tableBottom, tableLeft, tableRight,
            tableMaxHeight, tableMinHeight, tableMaxHeightDup, tableMinHeightDup, tableCenterX, tableCenterY, tableOpacity, tableZIndex, tableTransform;
    private Object tableBackgroundColor, tableAnchorPoint, tableGradientBorder, tableBorderWidth,
            tableBorderColor, tableCornerRadius;
    /**
     * Start of the transform's skewD component. With endM, applyTransform blends it into the
     * working transform's skewD on each frame.
     */
    private float startM;
    private float endM;

    /**
     * The animator of the current run. startAnimation replaces it, getTarget returns it, the
     * evaluator cancels it when a frame throws, and onFinished cancels it and sets it to null.
     */
    public ValueAnimator animator = null;
    /**
     * Set by a forced onFinished before it cancels the animator. The end listener that the cancel
     * raises then skips finishPhases and the widget's end notice, because the fill-mode end state
     * has already been applied.
     */
    private boolean cancelRequested = false;
    /**
     * Set once the delayed start frame and callback have been delivered for the current run.
     */
    private boolean startCallbackSent = false;

    // Transform interpolation state
    float startRotation = 0.0F;
    /**
     * prepareTransform fills each start/end pair from the two steps' WidgetTransforms on every
     * frame. A side that is not a valid transform resets only scale, translation and rotation to
     * 1, 0 and 0; the skew fields and startM/endM keep whatever they held before.
     */
    float endRotation = 0.0F;
    float startScaleX = 1.0F;
    float startScaleY = 1.0F;
    float endScaleX = 1.0F;
    float endScaleY = 1.0F;
    float startTranslateX = 0.0F;
    float startTranslateY = 0.0F;
    float endTranslateX = 0.0F;
    float endTranslateY = 0.0F;
    float startSkewB = 0.0F;
    float endSkewB = 0.0F;
    float startSkewA = 0.0F;
    float endSkewA = 0.0F;
    float startSkewC = 0.0F;
    float endSkewC = 0.0F;
    /**
     * Created by prepareTransform on the first transform frame and reused afterwards.
     * applyTransform overwrites every component and passes it to widget.setTransform.
     */
    WidgetTransform currentTransform = null;

    /**
     * Instantiates a new CSS animator.
     */
    public PropertyWidgetAnimator(LuaWidget widget) {
        // Only the widget is stored here. Every run setting is read later in startAnimation.
        super();
        this.widget = widget;
    }

    /**
     * Replaces a NaN seed, meaning the widget has no value set for that flex property, with
     * getLayoutValue for the property, but only when the parent is a flex layout. Outside a flex
     * parent the NaN stays, and evaluateFrame handles it.
     */
    private void resolveUnsetFlexValue(AnimationProperty value) {
        if (this.widget.isParentTypeFlex() && Float.isNaN(value.value)) {
            value.value = getLayoutValue(0.0F, value.propertyName);
        }
    }

    /**
     * Turns one property's steps into one PropertyValuesHolder per property name. Each step
     * becomes a keyframe at percent / 100. If the first step is not at 0, a seed keyframe at 0 is
     * built from the widget's current value, and if the last frame is not at 1, its value is
     * repeated at 1. Example: opacity steps at 25 and 60 give frames at 0 (current opacity), 0.25,
     * 0.6 and 1 (same as 0.6). Holders flagged as widget properties are added to
     * luawidgetValuesHolder.
     */
    private void buildKeyframes(TreeMap<Float, SparseArray<AnimationProperty>> animationMap, int propertyID, ArrayList<PropertyValuesHolder> konywidgetValuesHolder, ArrayList<PropertyValuesHolder> luawidgetValuesHolder) {
        String propertyName = null;
        float previousFloat = 0;
        Object previousObject = null;
        boolean isNumberAnim = false;
        boolean isLuaWidgetProperty = false;
        int step0PropertyValue = 0;
        SparseArray<AnimationProperty> propertiesArray;
        // Frames collected per property name. The map is empty only until the first frame is
        // added, so the 0% seed can be built at most once per call, and only before the first
        // step.
        HashMap<String, ArrayList<Keyframe>> keyFrameMap = new HashMap<String, ArrayList<Keyframe>>();
        // Easing of the step before the current one. It is still null when the seed frame is
        // built, because each step's type is read only after the seed.
        Object interpolatorType = null;
        Iterator<Float> iterator = animationMap.keySet().iterator();
        Keyframe keyframe = null;
        while (iterator.hasNext()) {
            // dKey is the step's percent. The TreeMap yields steps in ascending order, so each
            // name's frame list is built in time order.
            float dKey = iterator.next();
            propertiesArray = animationMap.get(dKey);
            for (int k = 0; k < propertiesArray.size(); k++) {
                int propertyKey = propertiesArray.keyAt(k);
                AnimationProperty propertyStructure = propertiesArray.get(propertyKey);
                // previousFloat takes this step's numeric value, and keyframe and previousObject
                // are cleared so nothing carries over from the previous entry.
                previousFloat = propertyStructure.value;
                keyframe = null;
                previousObject = null;
                int property = propertyStructure.propertyName;

                // Seed a keyframe at 0% from the widget's current value when the first step is not at 0%.
                if (dKey != 0
                        && keyFrameMap.size() == 0) {
                    keyframe = null;
                    Double pixelValue = null;
                    AnimationProperty value = null;
                    // Seed values are read from the widget in unit 4. The AnimationProperty carries
                    // the same unit so the evaluator converts both ends alike.
                    if (property == 0) {
                        propertyName = "flexHeight";
                        // The cast requires getFlexHeight(4) to return a Double, and the same
                        // holds for every flex seed below. After the cast, resolveUnsetFlexValue
                        // swaps a NaN for the layout value in a flex parent.
                        pixelValue = (Double) this.widget.getFlexHeight(4);
                        value = new AnimationProperty(0, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 1) {
                        propertyName = "flexWidth";
                        pixelValue = (Double) (this.widget.getFlexWidth(4));
                        value = new AnimationProperty(1, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 3) {
                        propertyName = "flexTop";
                        pixelValue = (Double) (this.widget.getFlexTop(4));
                        value = new AnimationProperty(3, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 4) {
                        propertyName = "flexLeft";
                        pixelValue = (Double) (this.widget.getFlexLeft(4));
                        value = new AnimationProperty(4, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 2) {
                        propertyName = "weight";
                        // Weight is the only seed on the numeric path. isNumberAnim is set here,
                        // and the frame at 0 is built with Keyframe.ofFloat from the widget's
                        // weight instead of an AnimationProperty.
                        isNumberAnim = true;
                        previousObject = this.widget.getWeight();
                    } else if (property == 6) {
                        propertyName = "flexRight";
                        pixelValue = (Double) (this.widget.getFlexRight(4));
                        value = new AnimationProperty(6, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 5) {
                        propertyName = "flexBottom";
                        pixelValue = (Double) (this.widget.getFlexBottom(4));
                        value = new AnimationProperty(5, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 24) {
                        propertyName = "flexMaxHeight";
                        pixelValue = (Double) (this.widget.getFlexMaxHeight(4));
                        value = new AnimationProperty(24, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 23) {
                        propertyName = "flexMinHeight";
                        pixelValue = (Double) (this.widget.getFlexMinHeight(4));
                        value = new AnimationProperty(23, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 22) {
                        propertyName = "flexMaxWidth";
                        pixelValue = (Double) (this.widget.getFlexMaxWidth(4));
                        value = new AnimationProperty(22, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 21) {
                        propertyName = "flexMinWidth";
                        pixelValue = (Double) (this.widget.getFlexMinWidth(4));
                        value = new AnimationProperty(21, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 25) {
                        propertyName = "flexCenterX";
                        pixelValue = (Double) (this.widget.getFlexCenterX(4));
                        value = new AnimationProperty(25, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 26) {
                        propertyName = "flexCenterY";
                        pixelValue = (Double) (this.widget.getFlexCenterY(4));
                        value = new AnimationProperty(26, pixelValue, 0);
                        value.unitType = 4;
                        resolveUnsetFlexValue(value);
                    } else if (property == 27) {
                        // Opacity and z-index seeds take the widget's current value with no unit
                        // assigned, unlike the flex seeds above, which are read and tagged in unit
                        // 4.
                        propertyName = "opacity";
                        value = new AnimationProperty(27, this.widget.getOpacity(), 0);
                    } else if (property == 28) {
                        propertyName = "zIndex";
                        value = new AnimationProperty(28, this.widget.getZIndex(), 0);
                    } else if (property == 7) {
                        // The transform seed is a new WidgetTransform(true), not the widget's
                        // current transform.
                        propertyName = "transform";
                        value = new AnimationProperty(7, new WidgetTransform(true), 0);
                    } else if (property == 29) {
                        // Color, anchor point and gradient seeds use the four-argument constructor
                        // with a trailing false. Their interpolate helpers read rawValue rather
                        // than value.
                        propertyName = "backgroundColor";
                        value = new AnimationProperty(29, this.widget.getDefaultBackgroundColor(), 0, false);
                    } else if (property == 30) {
                        propertyName = "anchorPoint";
                        value = new AnimationProperty(30, this.widget.getAnchorPointValues(), 0, false);
                    } else if (property == 31) {
                        propertyName = "borderColorGradient";
                        value = new AnimationProperty(31, this.widget.getDefaultGradientBorderColor(), 0, false);
                    } else if (property == 32) {
                        // Border width and corner radius seeds come from the skin's current
                        // values. interpolateBorderWidth and interpolateCornerRadius read them
                        // back through value.
                        propertyName = "borderWidth";
                        value = new AnimationProperty(32, widget.widgetSkin.getBorderWidthValue(), 0);
                    } else if (property == 33) {
                        propertyName = "borderColor";
                        value = new AnimationProperty(33, widget.widgetSkin.getBorderColorValue(), 0, false);
                    } else if (property == 34) {
                        propertyName = "cornerRadius";
                        value = new AnimationProperty(34, widget.widgetSkin.getCornerRadiusValue(), 0);
                    }

                    // isNumberAnim is set only in the weight branch, so every other seed is an
                    // object frame holding an AnimationProperty.
                    if (!isNumberAnim) {
                        keyframe = Keyframe.ofObject(0f, value);
                    } else {
                        // The cast requires getWeight to return a Float.
                        keyframe = Keyframe.ofFloat(0f, (Float) previousObject);
                    }

                    // interpolatorType is still null at this point, so the seed frame gets
                    // createInterpolator(null). The evaluator takes easing from the
                    // AnimationProperty ends instead.
                    keyframe.setInterpolator(createInterpolator(interpolatorType));
                    // Seed and step frames for one property name are merged into one list, and
                    // that list becomes a single holder.
                    ArrayList<Keyframe> framesArray = keyFrameMap.get(propertyName);
                    if (framesArray == null) {
                        framesArray = new ArrayList<Keyframe>();
                    }
                    framesArray.add(keyframe);
                    keyFrameMap.put(propertyName, framesArray);
                }

                // Read only after the seed block, so the current step's easing is never applied to
                // the seed frame.
                interpolatorType = propertyStructure.interpolatorType;

                // Maps the numeric property id to the name the holder animates and flags the
                // holder as a widget property. The ids match those in the seed block and in
                // evaluateFrame's dispatch.
                if (property == 0) {
                    propertyName = "flexHeight";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 1) {
                    propertyName = "flexWidth";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 3) {
                    propertyName = "flexTop";
                    // Position steps have step0PropertyValue added to them; while it is 0, a top
                    // of 40 stays 40.
                    previousObject = previousFloat + step0PropertyValue;
                    isLuaWidgetProperty = true;
                } else if (property == 4) {
                    propertyName = "flexLeft";
                    previousObject = previousFloat + step0PropertyValue;
                    isLuaWidgetProperty = true;
                } else if (property == 5) {
                    propertyName = "flexBottom";
                    previousObject = previousFloat + step0PropertyValue;
                    isLuaWidgetProperty = true;
                } else if (property == 6) {
                    propertyName = "flexRight";
                    previousObject = previousFloat + step0PropertyValue;
                    isLuaWidgetProperty = true;
                } else if (property == 2) {
                    propertyName = "weight";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                }
                // This chain is separate from the one above. Ids handled there match no branch
                // here and keep the name already chosen, and weight (id 2) is handled only above.
                if (property == 24) {
                    propertyName = "flexMaxHeight";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 23) {
                    propertyName = "flexMinHeight";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 22) {
                    propertyName = "flexMaxWidth";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 21) {
                    propertyName = "flexMinWidth";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 25) {
                    propertyName = "flexCenterX";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 26) {
                    propertyName = "flexCenterY";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 27) {
                    propertyName = "opacity";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 28) {
                    propertyName = "zIndex";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                } else if (property == 7) {
                    propertyName = "transform";
                    previousObject = previousFloat;
                    isLuaWidgetProperty = true;
                    // A valid transform is resolved against the widget when its frame is built.
                    // prepareTransform resolves both ends again on every frame.
                    if (ViewTransformUtil.isValidValue(propertyStructure.rawValue)) {
                        ((WidgetTransform) propertyStructure.rawValue).resolve(widget);
                    }
                } else if (property == 29) {
                    propertyName = "backgroundColor";
                    previousObject = propertyStructure.rawValue;
                    isLuaWidgetProperty = true;
                } else if (property == 30) {
                    propertyName = "anchorPoint";
                    previousObject = propertyStructure.rawValue;
                    isLuaWidgetProperty = true;
                } else if (property == 31) {
                    propertyName = "borderColorGradient";
                    previousObject = propertyStructure.rawValue;
                    isLuaWidgetProperty = true;
                } else if (property == 32) {
                    propertyName = "borderWidth";
                    previousObject = propertyStructure.value;
                    isLuaWidgetProperty = true;
                } else if (property == 33) {
                    propertyName = "borderColor";
                    previousObject = propertyStructure.rawValue;
                    isLuaWidgetProperty = true;
                } else if (property == 34) {
                    propertyName = "cornerRadius";
                    previousObject = propertyStructure.value;
                    isLuaWidgetProperty = true;
                }

                // On the object path the frame holds the whole AnimationProperty, so KeyframeEvaluator
                // gets both end values with their units and easing. previousObject is used only on
                // the numeric path.
                if (!isNumberAnim) {
                    // A step at 25 lands at fraction 0.25 of the duration that startAnimation sets
                    // on the animator.
                    keyframe = Keyframe.ofObject(dKey / 100f, propertyStructure);
                } else {
                    keyframe = Keyframe.ofFloat(dKey / 100f, (Float) previousObject);
                }

                ArrayList<Keyframe> framesArray = keyFrameMap.get(propertyName);
                if (framesArray == null) {
                    framesArray = new ArrayList<Keyframe>();
                }
                framesArray.add(keyframe);
                keyFrameMap.put(propertyName, framesArray);
            }

        }

        PropertyValuesHolder pvh = null;
        if (keyFrameMap.size() > 0) {
            Object[] keys = keyFrameMap.keySet().toArray();
            for (int k = 0; k < keys.length; k++) {
                String keyName = (String) keys[k];
                ArrayList<Keyframe> framesArray = keyFrameMap.get(keyName);
                if (framesArray.size() > 0) {
                    // A property whose last frame ends before 1 gets a copy of that frame's value
                    // at 1, so it holds that value for the rest of the run. Steps at 0 and 60
                    // therefore yield three frames: 0, 0.6 and 1.
                    if (framesArray.get(framesArray.size() - 1).getFraction() != 1f) {
                        Keyframe keyFrame = Keyframe.ofObject(1f, framesArray.get(framesArray.size() - 1).getValue());
                        framesArray.add(keyFrame);
                    }
                }
                Keyframe[] frames = new Keyframe[framesArray.size()];
                framesArray.toArray(frames);
                // ObjectAnimator looks up a setter on its target by this holder name.
                pvh = PropertyValuesHolder.ofKeyframe(keyName, frames);
                // Object frames carry AnimationProperty values, which need this evaluator. The
                // evaluator writes the widget's values itself on each frame.
                if (!isNumberAnim) {
                    pvh.setEvaluator(new KeyframeEvaluator(widget));
                }

                // Only holders in luawidgetValuesHolder are built into the animator by
                // startAnimation. Every named branch sets this flag.
                if (isLuaWidgetProperty) {
                    luawidgetValuesHolder.add(pvh);
                } else {
                    konywidgetValuesHolder.add(pvh);
                }
            }
        }

    }

    /**
     * An evaluator to interpolate Keyframe values.
     */
    class KeyframeEvaluator implements TypeEvaluator<AnimationProperty> {

        private int type = 0;
        private LuaWidget widget = null;

        public KeyframeEvaluator(LuaWidget widget) {
            this.type = type;
            this.widget = widget;
        }

        /**
         * A frame runs on the main thread, where no script can catch a LuaError of the values: it
         * ends the animation and is reported as a script error no script caught.
         */
        @Override
        public AnimationProperty evaluate(float fraction, AnimationProperty startValue, AnimationProperty endValue) {
            // Both outcomes hand endValue back to the animator. On failure the cancel and the
            // report happen inside the frame.
            try {
                return evaluateFrame(fraction, startValue, endValue);
            } catch (LuaError e) {
                // Cancelling first stops later frames from running evaluateFrame again with the
                // same values.
                animator.cancel();
                KonyJavaScriptVM.reportUncaught(e);
                return endValue;
            }
        }

        /**
         * Applies one frame. It picks the easing by direction, converts both ends to pixels, fills
         * a NaN end according to the parent type, and blends the two. The result goes through the
         * flex setter for the start value's property id, or the helper for that id recomputes from
         * both ends. The widget is written directly, and endValue is returned.
         */
        private AnimationProperty evaluateFrame(float fraction, AnimationProperty startValue, AnimationProperty endValue) {
            Object object = null;
            float startPixelValue = 0, endPixelValue = 0, interpolaterValue;
            Interpolator interpolator = null;
            // stepIndex holds the direction read in startAnimation. Directions 0 and 2 ease with
            // the start value's interpolator, and directions 1 and 3 with the end value's.
            if (stepIndex == 0 || stepIndex == 2) {
                interpolator = createInterpolator(startValue.interpolatorType);
            } else {
                interpolator = createInterpolator(endValue.interpolatorType);
            }
            interpolaterValue = interpolator.getInterpolation(fraction);
            // Unit passed to the flex setters along with a blended value. Every NaN result below
            // switches it to -1L.
            long unit = 805306368L;
            boolean startNan = false, endNan = false;
            // A NaN value marks an end with nothing set. That end is left out of the pixel
            // conversion and is filled in below according to the parent type.
            if (Float.isNaN(startValue.value)) {
                startNan = true;
            } else {
                startPixelValue = convertToPixels(startValue.value, startValue);
            }
            if (Float.isNaN(endValue.value)) {
                endNan = true;
            } else {
                endPixelValue = convertToPixels(endValue.value, endValue);
            }

            // 9221120237041090560L is the bit pattern of Double.NaN
            if (PropertyWidgetAnimator.this.widget.isParentTypeFlex()) {
                // In a flex parent, a single missing end is read from the layout at that value's
                // stepValue, so the frame still blends linearly. Only when both ends are NaN is
                // NaN written with unit -1L.
                if (endNan && startNan) {
                    object = 9221120237041090560L;
                    unit = -1L;

                } else {
                    if (startNan) {
                        startPixelValue = getLayoutValue(startValue.stepValue, startValue.propertyName);
                    } else if (endNan) {
                        endPixelValue = getLayoutValue(endValue.stepValue, endValue.propertyName);
                    }
                    // Linear blend of the pixel ends. For example, start 40, end 120 and eased
                    // 0.25 give 40 + 0.25 × 80 = 60.
                    float value = startPixelValue + (interpolaterValue * (endPixelValue - startPixelValue));
                    object = value;
                }
            } else {
                if (endNan && startNan) {
                    object = 9221120237041090560L;
                    unit = -1L;

                } else {
                    // Outside a flex parent, a missing start grows from 0 toward the end: end 200
                    // at eased 0.5 gives 100. A missing end writes NaN with unit -1L instead of
                    // blending.
                    if (startNan) {
                        object = interpolaterValue * endPixelValue;
                    } else if (endNan) {
                        object = 9221120237041090560L;
                        unit = -1L;
                    } else {
                        float value = startPixelValue + (interpolaterValue * (endPixelValue - startPixelValue));
                        object = value;
                    }
                }

            }

            // Dispatch uses the start value's property id. Ids 0, 1, 3 to 6 and 21 to 26 take the
            // blended object and unit computed above, while the other ids recompute from both ends
            // in their own helpers with the eased fraction.
            int cssProperty = startValue.propertyName;

            if (cssProperty == 0) {
                widget.setFlexHeight(object, unit);
            } else if (cssProperty == 1) {
                widget.setFlexWidth(object, unit);
            } else if (cssProperty == 3) {
                widget.setFlexTop(object, unit);
            } else if (cssProperty == 4) {
                widget.setFlexLeft(object, unit);
            } else if (cssProperty == 5) {
                widget.setFlexBottom(object, unit);
            } else if (cssProperty == 6) {
                widget.setFlexRight(object, unit);
            } else if (cssProperty == 24) {
                widget.setFlexMaxHeight(object, unit);
            } else if (cssProperty == 23) {
                widget.setFlexMinHeight(object, unit);
            } else if (cssProperty == 22) {
                widget.setFlexMaxWidth(object, unit);
            } else if (cssProperty == 21) {
                widget.setFlexMinWidth(object, unit);
            } else if (cssProperty == 25) {
                widget.setFlexCenterX(object, unit);
            } else if (cssProperty == 26) {
                widget.setFlexCenterY(object, unit);
            } else if (cssProperty == 27) {
                interpolateOpacity(startValue, endValue, interpolaterValue);
            } else if (cssProperty == 28) {
                interpolateZIndex(startValue, endValue, interpolaterValue);
            } else if (cssProperty == 7) {
                interpolateTransform(startValue, endValue, interpolaterValue);
            } else if (cssProperty == 29) {
                interpolateBackgroundColor(startValue, endValue, interpolaterValue);
            } else if (cssProperty == 30) {
                interpolateAnchorPoint(startValue, endValue, interpolaterValue);
            } else if (cssProperty == 31) {
                interpolateGradient(startValue, endValue, interpolaterValue, 31);
            } else if (cssProperty == 32) {
                interpolateBorderWidth(startValue, endValue, interpolaterValue);
            } else if (cssProperty == 33) {
                interpolateColor(startValue, endValue, interpolaterValue, 33);
            } else if (cssProperty == 34) {
                interpolateCornerRadius(startValue, endValue, interpolaterValue);
            }

            // When the widget sits in a CollectionView, the parent is told to update that child on
            // every frame after the new values are written.
            if (PropertyWidgetAnimator.this.widget.getParent() != null
                    && PropertyWidgetAnimator.this.widget.getParent().getType().intern().equals("CollectionView")) {
                ((CollectionView) PropertyWidgetAnimator.this.widget.getParent()).updateChild(PropertyWidgetAnimator.this.widget);
            }

            return endValue;
        }

    }

    /**
     * Writes everything captureWidgetState saved back to the widget. Flex values go back with unit
     * -1L, the same unit they were read with. finishPhases calls this for fill modes 3 and 1 to
     * return the widget to its look before the run.
     */
    private void applyWidgetState() {
        widget.setFlexWidth(savedFlexWidth, -1L);
        widget.setFlexHeight(savedFlexHeight, -1L);
        widget.setFlexLeft(savedFlexLeft, -1L);
        widget.setFlexRight(savedFlexRight, -1L);
        widget.setFlexTop(savedFlexTop, -1L);
        widget.setFlexBottom(savedFlexBottom, -1L);
        widget.setFlexMinHeight(savedFlexMinHeight, -1L);
        widget.setFlexMaxHeight(savedFlexMaxHeight, -1L);
        widget.setFlexMinWidth(savedFlexMinWidth, -1L);
        widget.setFlexMaxWidth(savedFlexMaxWidth, -1L);
        widget.setFlexCenterY(savedFlexCenterY, -1L);
        widget.setFlexCenterX(savedFlexCenterX, -1L);
        widget.setOpacity(savedOpacity);
        widget.setZIndex(savedZIndex);
        widget.setTransform(savedTransform);
        widget.setAnchorPointValues(savedAnchorPoint);

        // Skin-related values are restored only if the widget reports the property as animated or
        // a value was saved. A table background goes back as a gradient built from its colors,
        // angle and stops, and anything else as a plain color.
        if (widget.isAnimated(29) || savedBackgroundColor != LuaNil.nil) {
            if (savedBackgroundColor instanceof LuaTable) {
                widget.setGradientBackground(LuaWidget.getGradientBackgroundColors(savedBackgroundColor),
                        LuaWidget.getGradientBackgroundAngle(savedBackgroundColor),
                        LuaWidget.getGradientBackgroundColorStops(savedBackgroundColor));
            } else {
                widget.setBackgroundColor(savedBackgroundColor);
            }
        }

        if (widget.isAnimated(32) || savedBorderWidth != LuaNil.nil) {
            widget.setBorderWidth(savedBorderWidth);
        }
        if (widget.isAnimated(31) || savedGradientBorder != LuaNil.nil) {
            widget.setGradientBorder(LuaWidget.getGradientBackgroundColors(savedGradientBorder),
                    LuaWidget.getGradientBackgroundAngle(savedGradientBorder),
                    LuaWidget.getGradientBackgroundColorStops(savedGradientBorder));
        }
        if (widget.isAnimated(33) || savedBorderColor != LuaNil.nil) {
            widget.setBorderColor(savedBorderColor);
        }
        if (widget.isAnimated(34) || savedCornerRadius != LuaNil.nil) {
            widget.setCornerRadius(savedCornerRadius);
        }
    }

    /** Capture the widget's current flex/visual state. */
    private void captureWidgetState() {
        // Flex values are read with unit -1L, the same unit applyWidgetState writes them back
        // with.
        savedFlexWidth = widget.getFlexWidth(-1L);
        savedFlexHeight = widget.getFlexHeight(-1L);
        savedFlexTop = widget.getFlexTop(-1L);
        savedFlexBottom = widget.getFlexBottom(-1L);
        savedFlexLeft = widget.getFlexLeft(-1L);
        savedFlexRight = widget.getFlexRight(-1L);
        savedFlexMaxHeight = widget.getFlexMaxHeight(-1L);
        savedFlexMinHeight = widget.getFlexMinHeight(-1L);
        savedFlexMaxWidth = widget.getFlexMaxWidth(-1L);
        savedFlexMinWidth = widget.getFlexMinWidth(-1L);
        savedFlexCenterX = widget.getFlexCenterX(-1L);
        savedFlexCenterY = widget.getFlexCenterY(-1L);
        savedOpacity = widget.getOpacity();
        savedZIndex = widget.getZIndex();
        savedAnchorPoint = widget.getAnchorPointValues();
        savedBorderWidth = widget.getBorderWidth();
        savedGradientBorder = widget.getGradientBorder();
        savedTransform = widget.getTransform();

        // A table background is kept as is for gradient restore, and a string is parsed into a
        // color int. Any other type leaves savedBackgroundColor as it was before this call.
        if (widget.getBackgroundColor() != LuaNil.nil) {
            if (widget.getBackgroundColor() instanceof LuaTable) {
                savedBackgroundColor = widget.getBackgroundColor();
            } else if (widget.getBackgroundColor() instanceof String) {
                savedBackgroundColor = ColorParser.parseColor(
                        widget.getBackgroundColor());
            }
        }
        // A set border color is saved already parsed, so applyWidgetState hands a color int back
        // to setBorderColor.
        if (widget.getBorderColor() != LuaNil.nil) {
            savedBorderColor = ColorParser.parseColor(widget.getBorderColor());
        }
        savedCornerRadius = widget.getCornerRadius();
    }

    /**
     * Puts the raw table values from captureTableValues back into the widget. finishPhases calls
     * it after applyWidgetState when the fill mode is 1.
     */
    private void applyTableValues() {
        widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH, tableWidth);
        widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, tableHeight);
        widget.setTable(LuaWidget.ATTR_WIDGET_TOP, tableTop);
        widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, tableBottom);
        widget.setTable(LuaWidget.ATTR_WIDGET_LEFT, tableLeft);
        widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT, tableRight);
        widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, tableMaxHeight);
        widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, tableMinHeight);
        widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, tableMaxHeightDup);
        widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, tableMinHeightDup);
        widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX, tableCenterX);
        widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY, tableCenterY);
        widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY, tableOpacity);
        widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, tableZIndex);
        widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM, tableTransform);
        widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, tableBackgroundColor);
        widget.setTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, tableAnchorPoint);
        widget.setTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, tableGradientBorder);
        widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, tableBorderWidth);
        widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, tableBorderColor);
        widget.setTable(
                LuaWidget.ATTR_WIDGET_CORNER_RADIUS, tableCornerRadius);
    }

    /**
     * Called by startAnimation right after captureWidgetState, before any frame runs, so the saved
     * values are those from before the animation.
     */
    private void captureTableValues() {
        tableWidth = widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
        tableHeight = widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
        tableTop = widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
        tableBottom = widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
        tableLeft = widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
        tableRight = widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
        tableMaxHeight = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
        tableMinHeight = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
        tableMaxHeightDup = widget.getTable(
                LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
        tableMinHeightDup = widget.getTable(
                LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
        tableCenterX = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
        tableCenterY = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
        tableOpacity = widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
        tableZIndex = widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
        tableTransform = widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);
        tableAnchorPoint = widget.getTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT);
        tableBorderWidth = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH);
        tableGradientBorder = widget.getTable(
                LuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
        tableBorderColor = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR);
        tableCornerRadius = widget.getTable(
                LuaWidget.ATTR_WIDGET_CORNER_RADIUS);
        tableBackgroundColor = widget.getTable(
                LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);
    }

    /**
     * Applies a step through applyAnimationStep when the fill mode (animationState) is 1 or 2.
     * Directions 0 and 2 use step 1, and directions 1 and 3 use step 0. Callers pass state 1 for
     * the start of a run, and other fill modes or directions apply nothing.
     */
    private void runPhase(SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationSet, int state) {
        switch (stepIndex) {
            case 0:
            case 2:
                if (animationState == 2 || animationState == 1) {
                    applyAnimationStep(animationSet, 1, state);
                }
                break;
            case 1:
            case 3:
                if (animationState == 2 || animationState == 1) {
                    applyAnimationStep(animationSet, 0, state);
                }
                break;
        }
    }

    /**
     * Settles the widget when a run ends. Fill modes 3 and 1 restore the saved state, fill modes 0
     * and 2 apply a final step with state 2, and fill mode 1 also restores the table values
     * afterwards.
     */
    private void finishPhases(SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationSet) {
        if (animationState == 3 || animationState == 1) {
            applyWidgetState();
        } else if (animationState == 0 || animationState == 2) {
            // For directions 2 and 3 the final step depends on whether the iteration count is
            // even. Direction 2 with 4 iterations ends on step 1, and with 3 iterations on step 0.
            // With no count given, flags is -1, -1 % 2 is -1 in Java, and direction 2 therefore
            // ends on step 0.
            switch (stepIndex) {
                case 0:
                    applyAnimationStep(animationSet, 0, 2);
                    break;
                case 1:
                    applyAnimationStep(animationSet, 1, 2);
                    break;
                case 2:
                    if (flags % 2 == 0) {
                        applyAnimationStep(animationSet, 1, 2);
                    } else {
                        applyAnimationStep(animationSet, 0, 2);
                    }
                    break;
                case 3:
                    if (flags % 2 == 0) {
                        applyAnimationStep(animationSet, 0, 2);
                    } else {
                        applyAnimationStep(animationSet, 1, 2);
                    }
                    break;
            }
        }

        if (animationState == 1) {
            applyTableValues();
        }
    }

    /**
     * Delivers the start step (runPhase with state 1) and the start callback at most once per run;
     * startAnimation resets the flag. It is reached from the delayed runnable, from
     * onAnimationStart when a delay is set, and from onFinished.
     */
    private void fireStartCallback() {
        if (startCallbackSent) {
            return;
        }
        startCallbackSent = true;
        runPhase(animationMap, 1);

        if (startValue != null && startValue != LuaNil.nil) {
            sendAnimationMessage(startValue, pendingSteps);
        }
    }

    /**
     * Loads the start and end components from the two steps' WidgetTransforms, resolving each
     * against the widget first. It runs on every transform frame, so the fields always describe
     * the pair of steps the animator is currently between.
     */
    private void prepareTransform(AnimationProperty startValue, AnimationProperty endValue) {
        if (ViewTransformUtil.isValidValue(startValue.rawValue)) {
            ((WidgetTransform) startValue.rawValue).resolve(widget);
            startScaleX = ((WidgetTransform) startValue.rawValue).scaleX;
            startScaleY = ((WidgetTransform) startValue.rawValue).scaleY;
            startTranslateX = ((WidgetTransform) startValue.rawValue).translationX;
            startTranslateY = ((WidgetTransform) startValue.rawValue).translationY;
            startRotation = ((WidgetTransform) startValue.rawValue).rotation;
            startSkewB = ((WidgetTransform) startValue.rawValue).skewB;
            startSkewA = ((WidgetTransform) startValue.rawValue).skewA;
            startSkewC = ((WidgetTransform) startValue.rawValue).skewC;
            startM = ((WidgetTransform) startValue.rawValue).skewD;
        } else {
            startScaleX = 1;
            startScaleY = 1;
            startTranslateX = 0;
            startTranslateY = 0;
            startRotation = 0;
        }
        if (ViewTransformUtil.isValidValue(endValue.rawValue)) {
            ((WidgetTransform) endValue.rawValue).resolve(widget);
            endScaleX = ((WidgetTransform) endValue.rawValue).scaleX;
            endScaleY = ((WidgetTransform) endValue.rawValue).scaleY;
            endTranslateX = ((WidgetTransform) endValue.rawValue).translationX;
            endTranslateY = ((WidgetTransform) endValue.rawValue).translationY;
            endRotation = ((WidgetTransform) endValue.rawValue).rotation;
            endSkewB = ((WidgetTransform) endValue.rawValue).skewB;
            endSkewA = ((WidgetTransform) endValue.rawValue).skewA;
            endSkewC = ((WidgetTransform) endValue.rawValue).skewC;
            endM = ((WidgetTransform) endValue.rawValue).skewD;
        } else {
            endScaleX = 1;
            endScaleY = 1;
            endTranslateX = 0;
            endTranslateY = 0;
            endRotation = 0;
        }
        // The working transform is made on the first frame only. If either end is marked at that
        // moment, it and savedTransform are marked as well.
        if (currentTransform == null) {
            currentTransform = new WidgetTransform();
            if ((ViewTransformUtil.isValidValue(startValue.rawValue) && ((WidgetTransform) startValue.rawValue).marked)
                    || (ViewTransformUtil.isValidValue(endValue.rawValue) && ((WidgetTransform) endValue.rawValue).marked)) {
                currentTransform.marked = true;
                ((WidgetTransform) savedTransform).marked = true;
            }
        }
    }

    /**
     * Blends each component linearly by the eased fraction into currentTransform, then applies it
     * to the widget. Rotation is adjusted so it takes the shorter arc.
     */
    private void applyTransform(float fraction) {
        WidgetTransform transform = currentTransform;
        transform.scaleX = startScaleX + (fraction * (endScaleX - startScaleX));
        transform.scaleY = startScaleY + (fraction * (endScaleY - startScaleY));
        transform.translationX = startTranslateX + (fraction * (endTranslateX - startTranslateX));
        transform.translationY = startTranslateY + (fraction * (endTranslateY - startTranslateY));
        // Take the shorter way round when the rotation crosses 180 degrees
        float rotation = endRotation - startRotation;
        // Example: start 10 and end 350 give a span of 340, which becomes -20, so at fraction 0.5
        // the rotation is 0 rather than 180. Start 350 and end 10 give -340, which becomes +20.
        if (rotation > 180) {
            rotation = -((float) 360 - rotation);
        }
        if (rotation < -180) {
            rotation = rotation + (float) 360;
        }
        transform.rotation = startRotation + (fraction * rotation);
        transform.skewB = startSkewB + (fraction * (endSkewB - startSkewB));
        transform.skewA = startSkewA + (fraction * (endSkewA - startSkewA));
        transform.skewC = startSkewC + (fraction * (endSkewC - startSkewC));
        transform.skewD = startM + (fraction * (endM - startM));
        widget.setTransform(transform);
    }

    /**
     * Returns without changes until startAnimation has found the view. Otherwise it loads the step
     * pair and applies the blended transform.
     */
    private void interpolateTransform(AnimationProperty startValue, AnimationProperty endValue, float fraction) {
        boolean isReverse = false;

        if (view == null) {
            return;
        }

        if (stepIndex == 1 || stepIndex == 3) {
            isReverse = true;
        }

        prepareTransform(startValue, endValue);

        if (currentTransform != null) {
            applyTransform(fraction);
        }
    }

    /**
     * A NaN start is replaced by the saved opacity; if the start is set, a NaN end is replaced
     * instead. Start 0.2, end 1 and fraction 0.5 give 0.6.
     */
    private void interpolateOpacity(AnimationProperty startValue, AnimationProperty endValue, float fraction) {
        float startUnitValue = startValue.value;
        float endUnitValue = endValue.value;
        float start = startUnitValue;
        float end = endUnitValue;
        if (Float.isNaN(start)) {
            start = savedOpacity;
        } else if (Float.isNaN(end)) {
            end = savedOpacity;
        }
        float interpolation = start + (fraction * (end - start));
        widget.setOpacity(interpolation);
    }

    /**
     * A NaN or -1 at one end is replaced by the saved z-index, checking the start first. Equal
     * ends are set directly. A -1 still left on one side makes the result snap to the other side
     * instead of blending; otherwise 2 to 10 at 0.25 gives 4.
     */
    private void interpolateZIndex(AnimationProperty startValue, AnimationProperty endValue, float fraction) {
        float start = startValue.value;
        float end = endValue.value;
        if (Float.isNaN(start) || start == -1) {
            start = savedZIndex;
        } else if (Float.isNaN(end) || end == -1) {
            end = savedZIndex;
        }

        if (start == end) {
            widget.setZIndex(start);
        } else {
            float interpolation = -1f;
            if (start == -1f && end == -1f) {
                interpolation = -1f;
            } else if (start == -1f && end != -1f) {
                interpolation = end;
            } else if (end == -1f && start != -1f) {
                interpolation = start;
            } else {
                interpolation = start + (fraction * (end - start));
            }
            widget.setZIndex(interpolation);
        }
    }

    /**
     * Blends two ARGB ints channel by channel, truncating each channel toward zero. Halfway from
     * opaque black (0xFF000000) to opaque white (0xFFFFFFFF), red, green and blue each become 127,
     * since 0.5 × 255 = 127.5 is truncated, and alpha stays 255.
     */
    private int blendColors(int startColor, int endColor, float fraction) {
        int start = startColor;
        int end = endColor;
        int a = (start >> 24) & 0xFF;
        int r = (start >> 16) & 0xFF;
        int g = (start >> 8) & 0xFF;
        int b = start & 0xFF;
        int ea = (end >> 24) & 0xFF;
        int er = (end >> 16) & 0xFF;
        int eg = (end >> 8) & 0xFF;
        int eb = end & 0xFF;
        return (a + (int) (fraction * (ea - a))) << 24 | (r + (int) (fraction * (er - r))) << 16
                | (g + (int) (fraction * (eg - g))) << 8 | (b + (int) (fraction * (eb - b)));
    }

    /**
     * Both ends must be tables (a gradient) or both strings (a plain color). A mix throws LuaError
     * 605, which evaluate turns into a cancelled animation and an uncaught script error.
     */
    private void interpolateBackgroundColor(AnimationProperty startValue, AnimationProperty endValue,
            float fraction) {
        if (startValue.rawValue instanceof LuaTable
                && endValue.rawValue instanceof LuaTable) {
            interpolateGradient(startValue, endValue, fraction, 29);
        } else if (startValue.rawValue instanceof String
                && endValue.rawValue instanceof String) {
            interpolateColor(startValue, endValue, fraction, 29);
        } else {
            throw new LuaError(605,
                    "Invalid Arguments",
                    "Animations must be either on background color or on gradient throughout");
        }
    }

    /**
     * Parses both raw values with ColorParser and writes the blend to the background color (type
     * 29) or to the border color (any other type). If one end is missing, the other end's color is
     * set at once. Any exception is swallowed, so a value that fails to parse leaves the widget
     * with the previous frame's color.
     */
    private void interpolateColor(AnimationProperty startValue, AnimationProperty endValue,
            float fraction, int type) {
        try {
            Object startUnitValue = startValue.rawValue;
            Object endUnitValue = endValue.rawValue;
            if (startUnitValue == null && endUnitValue == null) {
                return;
            }

            if (startUnitValue == null && endUnitValue != null) {
                int color = ColorParser.parseColor(endUnitValue);
                if (type == 29) {
                    widget.setBackgroundColor(color);
                } else {
                    widget.setBorderColor(color);
                }
                return;
            }
            if (startUnitValue != null && endUnitValue == null) {
                int color = ColorParser.parseColor(startUnitValue);
                if (type == 29) {
                    widget.setBackgroundColor(color);
                } else {
                    widget.setBorderColor(color);
                }
                return;
            }
            int start = ColorParser.parseColor(startUnitValue);
            int end = ColorParser
                    .parseColor(endUnitValue);
            int color = blendColors(start, end, fraction);

            if (type == 29) {
                widget.setBackgroundColor(color);
            } else {
                widget.setBorderColor(color);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Blends two gradient tables into colors, stops and angle, and writes them as a background
     * (type 29) or border (type 31) gradient. If one end is missing, the other end is written
     * unchanged. A LuaError is rethrown as a new LuaError with the same code and messages so
     * evaluate can report it. Any other exception ends the frame with nothing written.
     */
    private void interpolateGradient(AnimationProperty startValue, AnimationProperty endValue,
            float fraction, int type) {
        LuaTable startUnitValue = (LuaTable) startValue.rawValue;
        LuaTable endUnitValue = (LuaTable) endValue.rawValue;
        if (startUnitValue == null && endUnitValue == null) {
            return;
        }

        if (endUnitValue != null && startUnitValue == null) {
            if (type == 29) {
                try {
                    widget.setGradientBackground(LuaWidget.getGradientBackgroundColors(endUnitValue),
                            LuaWidget.getGradientBackgroundAngle(endUnitValue),
                            LuaWidget.getGradientBackgroundColorStops(endUnitValue));
                    return;
                } catch (LuaError e) {
                    throw new LuaError(e.getErrorCode(), e.getMessage(),
                            e.getErrorMessage());
                } catch (Exception ex) {
                    return;
                }
            } else if (type == 31) {
                try {
                    widget.setGradientBorder(LuaWidget.getGradientBackgroundColors(
                            endUnitValue),
                            LuaWidget.getGradientBackgroundAngle(
                                    endUnitValue),
                            LuaWidget.getGradientBackgroundColorStops(
                                    endUnitValue));
                    return;
                } catch (LuaError e) {
                    throw new LuaError(e.getErrorCode(), e.getMessage(),
                            e.getErrorMessage());
                } catch (Exception ex) {
                    return;
                }
            }
        } else if (endUnitValue == null && startUnitValue != null) {
            if (type == 29) {
                try {
                    widget.setGradientBackground(LuaWidget.getGradientBackgroundColors(startUnitValue),
                            LuaWidget.getGradientBackgroundAngle(startUnitValue),
                            LuaWidget.getGradientBackgroundColorStops(startUnitValue));
                    return;
                } catch (LuaError e) {
                    throw new LuaError(e.getErrorCode(), e.getMessage(),
                            e.getErrorMessage());
                } catch (Exception ex) {
                    return;
                }
            } else if (type == 31) {
                try {
                    widget.setGradientBorder(LuaWidget.getGradientBackgroundColors(
                            startUnitValue),
                            LuaWidget.getGradientBackgroundAngle(
                                    startUnitValue),
                            LuaWidget.getGradientBackgroundColorStops(
                                    startUnitValue));
                    return;
                } catch (LuaError e) {
                    throw new LuaError(e.getErrorCode(), e.getMessage(),
                            e.getErrorMessage());
                } catch (Exception ex) {
                    return;
                }
            }
        } else {
            try {
                int[] startColors = LuaWidget.getGradientBackgroundColors(startUnitValue);
                int startAngle = LuaWidget.getGradientBackgroundAngle(startUnitValue);
                float[] startColorStops = LuaWidget.getGradientBackgroundColorStops(startUnitValue);
                int[] endColors = LuaWidget.getGradientBackgroundColors(endUnitValue);
                int endAngle = LuaWidget.getGradientBackgroundAngle(endUnitValue);
                float[] endColorStops = LuaWidget.getGradientBackgroundColorStops(endUnitValue);
                // A table with colors but no stops, or stops but no colors, throws error 605 for
                // that frame.
                if ((startColors != null && startColorStops == null)
                        || (endColors != null && endColorStops == null)) {
                    throw new LuaError(605, "Invalid Arguments",
                            "Number of colors must be same as part of animation");
                } else if ((startColors == null && startColorStops != null)
                        || (endColors == null && endColorStops != null)) {
                    throw new LuaError(605, "Invalid Arguments",
                            "Number of colors must be same as part of animation");
                }

                // Missing parts are filled in order: start colors and stops from the skin's
                // gradient, end colors and stops from the start, a start angle of -1 from the
                // skin, and an end angle of -1 from the start angle.
                if (startColors == null) {
                    startColors = widget.widgetSkin.getGradientColors();
                }
                if (endColors == null) {
                    endColors = startColors;
                }

                if (startColorStops == null) {
                    startColorStops = widget.widgetSkin.getGradientStops();
                }
                if (endColorStops == null) {
                    endColorStops = startColorStops;
                }

                if (startAngle == -1) {
                    startAngle = widget.widgetSkin.getGradientAngle();
                }
                if (endAngle == -1) {
                    endAngle = startAngle;
                }

                // The start's color count sets the loop length. If the end has fewer colors or
                // stops, the index error is caught below and the frame writes nothing. At 0.5,
                // stops of 0.0 and 0.4 give 0.2.
                int[] colorsArray = new int[startColors.length];
                float[] colorOffsets = new float[colorsArray.length];
                for (int i = 0; i < colorsArray.length; i++) {
                    int startColor = startColors[i];
                    int endColor = endColors[i];
                    colorsArray[i] = blendColors(startColor, endColor, fraction);
                    colorOffsets[i] =
                            startColorStops[i]
                            + (fraction * (endColorStops[i] - startColorStops[i]));
                }
                // The cast truncates toward zero, so from 0 to 45 at fraction 0.5 the angle is 22,
                // not 22.5.
                int angle =
                        (int) (startAngle
                        + (endAngle - startAngle) * fraction);

                if (type == 29) {
                    widget.setGradientBackground(colorsArray, angle, colorOffsets);
                } else if (type == 31) {
                    widget.setGradientBorder(colorsArray, angle, colorOffsets);
                }

            } catch (LuaError e) {
                throw new LuaError(e.getErrorCode(), e.getMessage(),
                        e.getErrorMessage());
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * If one end is missing, the other end's table is set as is. If both are present, x and y are
     * blended separately and written into a new table.
     */
    private void interpolateAnchorPoint(AnimationProperty startValue, AnimationProperty endValue,
            float fraction) {
        LuaTable startAnchorPoint = (LuaTable) startValue.rawValue;
        LuaTable endAnchorPoint = (LuaTable) endValue.rawValue;
        if (startAnchorPoint == null && endAnchorPoint == null) {
            return;
        }

        if (endAnchorPoint == null) {
            widget.setAnchorPointValues(startAnchorPoint);
        } else if (startAnchorPoint == null) {
            widget.setAnchorPointValues(endAnchorPoint);
        } else {
            // x and y go through CommonUtil.convertType and must come back as Double. The result is stored
            // as strings, so 0 to 1 at 0.25 gives "0.25".
            Object startX1 = CommonUtil.convertType(
                    startAnchorPoint.getTable("x"),
                    1);
            Object startY1 = CommonUtil.convertType(
                    startAnchorPoint.getTable("y"),
                    1);
            Object endX1 = CommonUtil.convertType(
                    endAnchorPoint.getTable("x"),
                    1);
            Object endY1 = CommonUtil.convertType(
                    endAnchorPoint.getTable("y"),
                    1);
            double anchorX =
                    (Double) startX1 + (fraction * ((Double) endX1 - (Double) startX1));
            double anchorY =
                    (Double) startY1 + (fraction * ((Double) endY1 - (Double) startY1));
            LuaTable anchorPoint = new LuaTable();
            anchorPoint.setTable("x", String.valueOf(anchorX));
            anchorPoint.setTable("y", String.valueOf(anchorY));
            widget.setAnchorPointValues(anchorPoint);
        }
    }

    /**
     * Widths are truncated to ints both before and after blending, so 1 to 4 at 0.5 gives 2 (2.5
     * truncated). A NaN end takes the other end's width, and if both are NaN nothing is written.
     */
    private void interpolateBorderWidth(AnimationProperty startValue, AnimationProperty endValue, float fraction) {
        int start = (int) startValue.value;
        int end = (int) endValue.value;

        if (Float.isNaN(startValue.value) && Float.isNaN(endValue.value)) {
            return;
        }

        if (Float.isNaN(startValue.value)) {
            widget.setBorderWidth((double) end);
        } else if (Float.isNaN(endValue.value)) {
            widget.setBorderWidth((double) start);
        } else {
            int width = (int) (start + (end - start) * fraction);
            widget.setBorderWidth((double) width);
        }
    }

    /**
     * Uses the same truncation as interpolateBorderWidth: 0 to 5 at 0.3 gives 1, since 1.5 is
     * truncated. A NaN end takes the other end's radius.
     */
    private void interpolateCornerRadius(AnimationProperty startValue, AnimationProperty endValue, float fraction) {
        int start = (int) startValue.value;
        int end = (int) endValue.value;

        if (Float.isNaN(startValue.value) && Float.isNaN(endValue.value)) {
            return;
        }

        if (Float.isNaN(startValue.value)) {
            widget.setCornerRadius((double) end);
        } else if (Float.isNaN(endValue.value)) {
            widget.setCornerRadius((double) start);
        } else {
            int radius = (int) (start + (end - start) * fraction);
            widget.setCornerRadius((double) radius);
        }
    }

    /**
     * Start animation.
     *
     * @param animationMap the animation map
     * @param animateNow   flag to control if animation has to be started now or later
     */
    @Override
    public void startAnimation(SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationMap, boolean animateNow,
            Object animationTable, Object callbackTable) {
        // With a null map, an animator with no holders is started on the view. Its end listener
        // posts widget.onWidgetAnimationEnd. No state is captured, restored or called back.
        if (animationMap == null) {
            view = widget.getWidget();
            PropertyValuesHolder[] holderArray = new PropertyValuesHolder[0];
            animator = ObjectAnimator.ofPropertyValuesHolder(view, holderArray);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (view != null) {
                        // The end notice is posted to the view's queue and runs after the current
                        // listener call returns.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                widget.onWidgetAnimationEnd();
                            }
                        });
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {}
            });
            animator.start();
            return;
        }
        // An empty map does nothing: no state is captured, and the animator field keeps whatever
        // it held before.
        if (animationMap.size() > 0) {

            if (widget.isParentTypeFlex()) {
                view = widget.getWidget();
                if (view != null
                        && widget.getParent() != null
                        && widget.getParent().getWidget() != null) {
                    widget.getParent().getWidget().getMeasuredHeight();
                    widget.getParent().getWidget().getMeasuredWidth();
                }
            } else {
                view = widget.getWidget();
                if (view != null
                        && widget.getParent() != null
                        && widget.getParent().getWidget() != null) {
                    widget.getParent().getWidget().getMeasuredHeight();
                    widget.getParent().getWidget().getMeasuredWidth();
                }
            }
            // The map is stored before anything else, so that fireStartCallback, finishPhases and
            // onFinished work on this run's steps.
            this.animationMap = animationMap;
            // Capture happens before any frame runs, so applyWidgetState and applyTableValues can
            // return the widget to its state before the run.
            captureWidgetState();
            captureTableValues();

            if (view != null) {
                // The measured size is cached only when the view exists. Otherwise the fields keep
                // the values from an earlier run.
                cachedWidth = view.getMeasuredWidth();
                cachedHeight = view.getMeasuredHeight();
            }

            // Run settings are reset before the table is read. The defaults are duration 0,
            // iteration count -1 (none given), direction 0, delay 0, fill mode 3, the start flag
            // cleared and no callbacks; any key missing from the table keeps its default.
            defaultUnit = 0;
            flags = -1;
            stepIndex = 0;
            pendingSteps = 0;
            animationState = 3;
            startCallbackSent = false;
            startValue = null;
            animationTarget = null;
            endValue = null;
            Object animation = null;

            if (animationTable != LuaNil.nil) {
                animation = ((LuaTable) animationTable)
                        .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
                if (animation != LuaNil.nil) {
                    animation = CommonUtil.convertType(
                            animation, 1);
                    if (animation != null) {
                        // Seconds become milliseconds, so 0.75 gives 750. Negative values are
                        // clamped to 0. The cast requires CommonUtil.convertType to return a Double.
                        defaultUnit = (int) (((Double) animation).floatValue() * 1000.0F);
                    }
                    if (defaultUnit < 0) {
                        defaultUnit = 0;
                    }
                }

                animation = ((LuaTable) animationTable)
                        .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
                if (animation != LuaNil.nil) {
                    animation = CommonUtil.convertType(animation, 1);
                    if (animation != null) {
                        // The delay is converted from seconds to milliseconds like the duration,
                        // so 1.5 gives 1500, and a negative delay becomes 0.
                        pendingSteps = (int) (((Double) animation).floatValue() * 1000.0F);
                    }
                    if (pendingSteps < 0) {
                        pendingSteps = 0;
                    }
                }

                animation = ((LuaTable) animationTable)
                        .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
                if (animation != LuaNil.nil) {
                    animation = CommonUtil.convertType(
                            animation, 1);
                    if (animation != null) {
                        // Fill mode and direction are truncated to ints with no range check.
                        // Values other than 0 to 3 match no case in runPhase or finishPhases, so
                        // no step is applied for them.
                        animationState = (int) ((Double) animation).floatValue();
                    }
                }

                animation = ((LuaTable) animationTable)
                        .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
                if (animation != LuaNil.nil) {
                    animation = CommonUtil.convertType(
                            animation, 1);
                    if (animation != null) {
                        stepIndex = (int) ((Double) animation).floatValue();
                    }
                }

                animation = ((LuaTable) animationTable)
                        .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
                if (animation != LuaNil.nil) {
                    animation = CommonUtil.convertType(
                            animation, 1);
                    if (animation != null) {
                        flags = (int) ((Double) animation).floatValue();
                    }
                    // A negative count becomes 1. A count of 0 is kept and later means repeat
                    // forever, and a missing count stays -1.
                    if (flags < 0) {
                        flags = 1;
                    }
                }
            }

            // Callbacks are read only from a non-nil table. Without one, the three fields stay
            // null and no callback is sent.
            if (callbackTable != null && callbackTable != LuaNil.nil) {
                // startValue, endValue and animationTarget hold the start, iteration-end and end
                // callbacks. They differ from the AnimationProperty parameters of the same name in the
                // interpolation helpers.
                this.animationTarget = ((LuaTable) callbackTable)
                        .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
                this.startValue = ((LuaTable) callbackTable)
                        .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                this.endValue = ((LuaTable) callbackTable)
                        .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            }

            // buildKeyframes fills both lists, but only the widget-property list is turned into
            // the animator's holders.
            ArrayList<PropertyValuesHolder> konywidgetValuesHolder = new ArrayList<PropertyValuesHolder>();

            ArrayList<PropertyValuesHolder> luawidgetValuesHolder = new ArrayList<PropertyValuesHolder>();

            int property = 0;
            // Each key is a property id, and its TreeMap holds that property's steps keyed by
            // percent.
            for (int k = 0; k < animationMap.size(); k++) {
                property = animationMap.keyAt(k);
                TreeMap<Float, SparseArray<AnimationProperty>> map = animationMap
                        .get(property);

                buildKeyframes(map, property, konywidgetValuesHolder, luawidgetValuesHolder);
            }

            PropertyValuesHolder[] luawidgetHolderArray = new PropertyValuesHolder[luawidgetValuesHolder.size()];
            luawidgetValuesHolder.toArray(luawidgetHolderArray);
            animator = null;
            if (luawidgetHolderArray.length > 0) {
                // The animator targets the widget object, not the view, so holder names are
                // resolved against the widget's setters.
                animator = ObjectAnimator.ofPropertyValuesHolder(widget, luawidgetHolderArray);
                // A count of 0 repeats forever, and a count of n gives n - 1 repeats, so 3 plays
                // three times. A count of -1 leaves the platform default of no repeat.
                if (flags == 0) {
                    animator.setRepeatCount(-1);
                }  else if (flags > 0) {
                    animator.setRepeatCount(flags - 1);
                }

                // Directions 2 and 3 reverse on each repeat, which is why finishPhases checks
                // whether the count is even for them.
                if (stepIndex == 2 || stepIndex == 3) {
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                }

                // The delay is applied by the animator itself. The start step and start callback
                // for a delayed run are timed separately below.
                animator.setStartDelay(pendingSteps);
            }

            // With no widget-property holders there is no animator, so the method returns before
            // any listener is added or anything is started.
            if (animator == null) {
                return;
            }

            animator.setDuration(defaultUnit);
            // Directions 1 and 3 run the timeline through InvertedInterpolator, and directions 0
            // and 2 run it linearly. Per-step easing is applied on top of this inside the
            // evaluator.
            if (stepIndex == 1 || stepIndex == 3) {
                animator.setInterpolator(new InvertedInterpolator());
            } else {
                animator.setInterpolator(new LinearInterpolator());
            }

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // widget.setWidgetParams runs after each frame's values have been written by
                    // the evaluator.
                    widget.setWidgetParams();
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // With a delay, the start frame and callback go through fireStartCallback,
                    // which delivers them only once per run.
                    if (pendingSteps == 0) {
                        // With no delay, the start step is applied only if the view exists, while
                        // the start callback is sent either way.
                        if (view != null) {
                            runPhase(animationMap, 1);

                        }

                        // This is the same start callback fireStartCallback sends, here passed a
                        // delay of 0.
                        if (startValue != null
                                && startValue != LuaNil.nil) {
                            sendAnimationMessage(startValue, pendingSteps);
                        }
                    } else {
                        fireStartCallback();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // The iteration-end callback is called directly with this animator as its
                    // argument. An exception is logged with its stack trace, and the animation
                    // continues.
                    if (endValue != null
                            && endValue != LuaNil.nil) {
                        try {
                            ((Function) endValue)
                                    .execute(new Object[]{PropertyWidgetAnimator.this});
                        } catch (Exception e) {
                            KonyApplication
                                    .getLogger()
                                    .log(
                                            2,
                                            "CSSObjectAnimators", Log.getStackTraceString(e));
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After a forced finish the end state has already been applied, so only the
                    // end callback below still runs.
                    if (!cancelRequested) {
                        finishPhases(animationMap);
                        if (view != null) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    widget.onWidgetAnimationEnd();
                                }
                            });
                        }
                    }

                    if (animationTarget != null
                            && animationTarget != LuaNil.nil) {
                        // The end callback is passed the delay plus the duration times the count,
                        // or plus one duration when no count was given. A delay of 500, a duration
                        // of 1000 and a count of 3 give 3500; a count of 0 gives just the delay.
                        sendAnimationMessage(animationTarget, pendingSteps
                                + defaultUnit * (flags == -1 ? 1 : flags));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Doing nothing on animation cancel
                }
            });

            // With a delay, the start step is applied at once (fill modes 1 and 2 only), so the
            // widget shows its start values while it waits. A runnable posted on the view then
            // fires the start callback once the delay has passed.
            if (pendingSteps > 0) {
                runPhase(animationMap, 1);
                if (view != null) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A run that was never started, or whose animator was already cleared
                            // by onFinished, skips the callback.
                            if (animator == null || !animator.isStarted()) {
                                return;
                            }
                            fireStartCallback();
                        }
                    }, pendingSteps);
                }
            }

            // Without animateNow the animator is fully built and stored, but it is not started
            // here.
            if (animateNow) {
                animator.start();
            }

            konywidgetValuesHolder.clear();
            konywidgetValuesHolder = null;
            luawidgetValuesHolder.clear();
        }
    }

    /**
     * Ends the current run. If a delay is set, the start callback is sent first when it has not
     * been delivered yet. A forced finish then applies the fill-mode end state at once, and
     * finally the animator is cancelled and cleared.
     */
    @Override
    public void onFinished(boolean forceFinished) {
        // Send the start callback if onAnimationStart is being delayed
        if (pendingSteps > 0 && this.animator != null && this.animator.isStarted()) {
            fireStartCallback();
        }

        // When finishing immediately, apply the fill-mode end state to the widget
        if (forceFinished) {
            // The flag is set before cancel(), so the end listener that the cancel raises skips
            // finishPhases and the end state is not applied twice.
            cancelRequested = forceFinished;
            if (this.animationMap != null
                    && this.animationMap.size() > 0) {
                finishPhases(this.animationMap);
            }
        }
        if (this.animator != null) {
            // Once the field is cleared, getTarget returns null and the delayed start runnable
            // returns early.
            this.animator.cancel();
            this.animator = null;
        }
    }

    /**
     * Returns the current animator. It is null after onFinished, or when startAnimation built no
     * animator.
     */
    @Override
    public Object getTarget() {
        return this.animator;
    }
}

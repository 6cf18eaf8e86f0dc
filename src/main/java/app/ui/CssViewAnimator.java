package app.ui;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Plays keyframe animations on a widget. Each property type's frames become step animations, which
 * are grouped by start time into AnimationSets and played one set after another, forward or in
 * reverse.
 */
public class CssViewAnimator extends WidgetAnimator {

	/* animation-duration
	 * This property specifies duration of animation. Default value is 2000 ms.
	 */
	private int animationDuration;
	
	/* animation-fill-mode
	 * This property specifies the style values the element should assume before and after the animation. 
	 */
	int fillMode;
	
	/* animation-delay
	 * This property specifies when the animation effects should begin. Default value is 0 ms.
	 */
	private int startDelay;
	
	/* animation-iteration-count
	 * This property specifies how many times the specified animation should be played. Default value is 1.
	 */
	int repeatCount;

	/*
	 * animation-direction
	 * This property specifies whether the animation should be in reverse. Default value is forward.
	 */
	int direction;

	/* onanimationEnd
	 * This property specifies a Lua function to be called on the end of the animation. It receives this animator.
	 */
	private Object endCallback;

	/* onanimationStart
	 * This property specifies a Lua function to be called on the start of the animation. It receives this animator.
	 */
	private Object startCallback;

	/* onanimationIteration
	 * This property specifies a Lua function to be called on the each iteration of animation. It receives this animator.
	 */
	private Object iterationCallback;

	/* Keyframes of the current animation:
	 * property type -> (frame percentage -> properties defined at that frame)
	 */
	SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationMap2;

	/* Parent's width/height will be used to convert % values to px values */
	private int parentWidth = 0;
	/**
	 * Both stay 0 until startAnimation runs; every percent value converts against them.
	 */
	private int parentHeight = 0;
	
	/* Used to restore backed up values */
	private int originalHeight;
	private int originalWidth;
	private float originalWeight;
	
	/* View of the animated widget */
	private View targetView;
	
	/* Scroll offset of the view used by translation animations */ 
	private int scrollOffset = 0;

	/**
	 * Sizes, settings and callbacks are read in startAnimation, not here.
	 */
	public CssViewAnimator(LuaWidget widget) {
		this.widget = widget;
	}
	
	/*
	 * Calls the Lua iteration callback, if any.
	 */
	final void fireIterationCallback() {
		// The iteration callback is kept after firing, so it runs on every iteration. An exception
		// from it is caught so it does not stop the animation.
		if (iterationCallback != null && iterationCallback != LuaNil.nil) {
			try {
				((Function) iterationCallback).execute(new Object[] {this});
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
			}
		}
	}

	/*
	 * Calls the Lua end callback, if any, and clears it.
	 */
	final void fireEndCallback() {
		if (endCallback != null && endCallback != LuaNil.nil) {
			try {
				((Function)endCallback).execute(new Object[] { this });				
				endCallback = null;
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
			}
		}
		// Cleared whether or not the callback threw, so it fires at most once per start.
		endCallback = null;
	}

	/*
	 * Calls the Lua start callback, if any, and clears it.
	 * Called when the first animation step starts.
	 */
	final void fireStartCallback() {
		if (startCallback != null && startCallback != LuaNil.nil) {
			try {
				((Function)startCallback).execute(new Object[]{this});
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
			} 
		}
		// Cleared even when absent or failing, so only the first set to start can fire it.
		startCallback = null;
	}

	/**
	 * Builds animations from the view's current state to the value of each
	 * frame, starting without offset and using a linear interpolator.
	 * 
	 * @param mapAnimationDetails
	 * @param propertyType 
	 * 		Animation type (i.e HEIGHT, WIDTH, TRANSLATE) User defined
	 * @param animationSet
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void addFirstStepAnimations(TreeMap mapAnimationDetails, int propertyType, ArrayList animationSet) {

		/* Initialize animation objects */
		AnimationContainer animationInHost = null;

		/* Get frames and iterate */
		Object framesInWidget[] = mapAnimationDetails.keySet().toArray();
		// Every frame but the last, or the only frame, gets an animation that starts at offset 0
		// and runs up to that frame's time. A frame at 20 percent of 2000 ms gives 400 ms, which
		// ends where the first step animation begins.
		for (int currentFrameIndex = 0; currentFrameIndex < Math.max(framesInWidget.length-1, 1); currentFrameIndex++) {

			/* Get current frame in animation set and store its details */
			float currentFrame = (Float) framesInWidget[currentFrameIndex];

			/* Get map's inside a frame */
			SparseArray<AnimationProperty> mapCurrentPropertyInEachFrame = (SparseArray<AnimationProperty>) mapAnimationDetails.get(currentFrame);

			/* Loops through list of property inside a frame */
			for (int currentPositionSparseArray = 0; currentPositionSparseArray < mapCurrentPropertyInEachFrame.size(); currentPositionSparseArray++) {
				int keyCurrentPositionSparseArray = mapCurrentPropertyInEachFrame.keyAt(currentPositionSparseArray);
				AnimationProperty propertyCurrentPositionSparseArray = (AnimationProperty) mapCurrentPropertyInEachFrame.get(keyCurrentPositionSparseArray);
				
				/* Store current frame's value */
				float valueCurrentStep = propertyCurrentPositionSparseArray.value;
				
				/* Get animation for current frame */
				animationInHost = new AnimationContainer();

				/* Create one linear interpolator obj for all the animation types */
				Interpolator interpolator = new LinearInterpolator();
				// Reset for each property so one translation's scroll offset does not leak into
				// the next.
				scrollOffset = 0;
				
				int duration = (int)(currentFrame/100 * animationDuration);
				int startOffset = 0;
				int from = 0;	int to = 0;

				/* Height */
				if (propertyType == 0) {					
					
					// Starts from the view's present height rather than a frame value, so the view
					// moves from wherever it currently is.
					from = targetView.getHeight();
					to = (int)((valueCurrentStep / 100) * parentHeight);
					
					ResizeAnimation anim  = new ResizeAnimation(widget,0,from,0,to);
					
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
				}

				/* Width */
				else if (propertyType == 1) {

					from = targetView.getWidth();
					to = (int)((valueCurrentStep / 100) * parentWidth);
					
					ResizeAnimation anim  = new ResizeAnimation(widget,from , 0 , to ,0);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
				}

				/* Vertical translation */
				else if (propertyType == 3 || propertyType == 10) {

					// A scrolled view starts from its negated scroll position, matching the
					// negative scrollTo values written by applyKeyframeState.
					scrollOffset = (targetView.getScrollY() == 0)?0 : -targetView.getScrollY();
					to = (int)(valueCurrentStep / 100 * parentHeight);
					from = scrollOffset;
					
					InterpolatedTranslateAnimation anim = new InterpolatedTranslateAnimation(0, 0, from, to);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
				}

				/* Horizontal translation */
				else if (propertyType == 4 || propertyType == 9) {
					
					int scrollx = scrollOffset = (targetView.getScrollX()==0)?0:-targetView.getScrollX();
					
					from = scrollOffset;
					to = (int) ((valueCurrentStep / 100) * parentWidth);
					
					InterpolatedTranslateAnimation anim = new InterpolatedTranslateAnimation(from, to, 0, 0);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
				}

				/* Weight */
				else if (propertyType == 2) {

					// From is the current weight and to is the frame percentage of it, so weight 2
					// at 50 percent goes from 2 to 1.
					from = (int) (widget.getWeight());
					to = (int) ((valueCurrentStep / 100) * widget.getWeight());
					
					WeightAnimation anim = new WeightAnimation(widget, from, to);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
					
				}

				/* Vertical translation shifted by the view's own height */
				else if (propertyType == 5) {
					scrollOffset = (targetView.getScrollY() == 0)?0 : -targetView.getScrollY();
					// With 50 percent of an 800 px parent and a 100 px view, the target is 300 and
					// a view scrolled by 0 starts at -100.
					to = (int) (valueCurrentStep / 100 * parentHeight - originalHeight);
					from = scrollOffset - originalHeight;

					WidgetTranslateAnimation anim = new WidgetTranslateAnimation(widget, 0, from, 0, to);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);	
					
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
					
				}

				/* Horizontal translation shifted by the view's own width */
				else if (propertyType == 6) {
					scrollOffset = (targetView.getScrollX() == 0)?0 : -targetView.getScrollX();
					from = scrollOffset - originalWidth;
					to = (int) ((valueCurrentStep / 100) * parentWidth) - originalWidth;

					WidgetTranslateAnimation anim = new WidgetTranslateAnimation(widget, from, 0, to, 0);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);	
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);

				}

				/* Rotation */
				else if (propertyType == 15) {
					
					int rotatey = (int)valueCurrentStep;
					int axisY = RotationAnimation.AXIS_X;					
					RotationAnimation anim = new RotationAnimation(targetView, 0, rotatey, -1, -1, 0);

					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
				}

				/* Rotation */
				else if (propertyType == 16) {
					
					int rotatex = (int)valueCurrentStep;
					int axisX = RotationAnimation.AXIS_X;					
					RotationAnimation anim = new RotationAnimation(targetView, 0, rotatex, -1, -1, 1);

					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
					
				}

				/* Horizontal scale */
				else if (propertyType == 12) {
					// Scale grows from 0 to the frame value while the other axis stays at 1.
					int scalexFrom = 0;
					float scalexTo = valueCurrentStep;
					int pivotXValue = originalWidth/2;
					int pivotYValue = originalHeight/2;
					
					PivotScaleAnimation anim = new PivotScaleAnimation(scalexFrom, scalexTo, 1.0f, 1.0f, pivotXValue, pivotYValue);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);	
					
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
					
				}

				/* Vertical scale */
				else if (propertyType == 13) {
					
					int scaleyFrom = 0;
					float scaleyTo = valueCurrentStep;
					int pivotXValue = originalWidth/2;
					int pivotYValue = originalHeight/2;
					
					PivotScaleAnimation anim = new PivotScaleAnimation(1.0f, 1.0f, scaleyFrom, scaleyTo, pivotXValue, pivotYValue);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);	
					
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
				}

				/* Skew */
				else if (propertyType == 18) {
					
					// Skew grows from 0 to the frame value.
					int skewXfrom = 0;
					int skewXto = (int)valueCurrentStep;
					int axisY = SkewAnimation.DIRECTION_HORIZONTAL;					
					SkewAnimation anim = new SkewAnimation(skewXfrom, skewXto, -1, -1, 0);
					
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);
				}

				/* Skew */
				else if (propertyType == 19) {
					
					int skewXto = (int)valueCurrentStep;
					int axisY = SkewAnimation.DIRECTION_HORIZONTAL;					
					SkewAnimation anim = new SkewAnimation(0, skewXto, -1, -1, 1);
					
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);
					
					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);				
				}

				/* Visibility */
				else if (propertyType == 20) {
					
					// The frame value is handed over as an int visibility for the whole step.
					int v = (int)valueCurrentStep;
										
					WidgetVisibilityAnimation anim  = new WidgetVisibilityAnimation(widget,v);
					anim.setDuration(duration);
					anim.setStartOffset(startOffset);
					anim.updateInterpolators(interpolator);

					animationInHost.setAnimationHost(anim);
					
					animationSet.add(animationInHost);					
				}
		
			}
		}

	}

	/**
	 * buildStepAnimations - Builds the animations between consecutive frames
	 * of a keyframe map and adds them to the animation list
	 * 
	 * @param mapAnimationDetails
	 * @param propertyType frame-id
	 * @param animationInWidget 
	 * 				not used
	 * @param animationSet
	 */
	private void buildStepAnimations(TreeMap<Float, SparseArray<AnimationProperty>> mapAnimationDetails, int propertyType, ArrayList<AnimationContainer> animationInWidget, ArrayList<AnimationContainer> animationSet) {
		
		AnimationContainer animationInHost = null;

		/* Check map settings */
		if (mapAnimationDetails.size() == 1) {
			addFirstStepAnimations(mapAnimationDetails, propertyType, animationSet);
		}

		Object framesInWidget[] = mapAnimationDetails.keySet().toArray();
		for (int currentFrameIndex = 0; currentFrameIndex < framesInWidget.length - 1; currentFrameIndex++) {

			/* Get current frame in animation set and store its details */
			float currentFrame = (Float) framesInWidget[currentFrameIndex];

			/* Get next frame in animation set */
			float nextFrame = (Float) framesInWidget[currentFrameIndex + 1];

			SparseArray<AnimationProperty> mapCurrentPropertyInEachFrame = mapAnimationDetails.get(currentFrame);
			SparseArray<AnimationProperty> mapNextPropertyInEachFrame = mapAnimationDetails.get(nextFrame);

			for (int currentPositionSparseArray = 0; currentPositionSparseArray < mapCurrentPropertyInEachFrame.size(); currentPositionSparseArray++) {
				
				animationInHost = new AnimationContainer();
				
				int keyCurrentPositionSparseArray = mapCurrentPropertyInEachFrame.keyAt(currentPositionSparseArray);
				AnimationProperty propertyCurrentPositionSparseArray = (AnimationProperty) mapCurrentPropertyInEachFrame.get(keyCurrentPositionSparseArray);
				// Each property in a frame must also appear in the next frame under the same key.
				// Its value there is the target of this step; a missing entry leaves this null.
				AnimationProperty propertyNextCurrentPositionSparseArray = (AnimationProperty) mapNextPropertyInEachFrame.get(propertyCurrentPositionSparseArray.propertyName);
				
				float valueCurrentStep = propertyCurrentPositionSparseArray.value;
				float valueNextStep = propertyNextCurrentPositionSparseArray.value;

				// Frame keys are percentages of animationDuration. With frames 25 and 75 and 2000
				// ms, this step lasts 1000 ms and starts at 500 ms.
				int duration = (int) ((nextFrame - currentFrame) / (float) 100 * animationDuration);
				int startTime = (int) (((currentFrame) / (float) 100 * animationDuration));
				Interpolator interpolator = createInterpolator(propertyCurrentPositionSparseArray.interpolatorType);
				int from = 0;
				int to = 0;
				// Step translations use a zero scroll offset, so their from and to values come
				// from the frame percentages alone.
				scrollOffset = 0;
				// From here the branch is chosen by the property's own name, not by the key passed
				// in.
				propertyType = propertyCurrentPositionSparseArray.propertyName;
				
				// When the first frame is not at 0 percent, animations from the view's current
				// state up to that frame are added, so the view does not jump straight to the
				// first frame's value.
				if ((currentFrame != 0.0f) && (currentFrameIndex == 0)) {					
					addFirstStepAnimations(mapAnimationDetails,propertyType, animationSet);	
				}
				
				/* Height */
				if (propertyType == 0) {
					
					from = (int) ((valueCurrentStep / 100) * parentHeight);
					to = (int) ((valueNextStep / 100) * parentHeight);
					
					ResizeAnimation anim  = new ResizeAnimation(widget,0,from,0,to);
					
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);

					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
				}
				/* Width */
				else if (propertyType == 1) {

					from = (int) ((valueCurrentStep / 100) * parentWidth);
					to = (int) ((valueNextStep / 100) * parentWidth);
					
					ResizeAnimation anim  = new ResizeAnimation(widget,from , 0 , to ,0);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);	
					
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
				}
				/* Vertical translation */
				else if (propertyType == 3) {
					from = (int) (valueCurrentStep / 100 * parentHeight) + scrollOffset;
					to = (int) (valueNextStep / 100 * parentHeight) + scrollOffset;
					
					InterpolatedTranslateAnimation anim = new InterpolatedTranslateAnimation(0, 0, from, to);
				    anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
				}
				/* Horizontal translation */
				else if (propertyType == 4) {
					from = (int) ((valueCurrentStep / 100) * parentWidth) + scrollOffset;
					to = (int) (valueNextStep / 100 * parentWidth) + scrollOffset;
					
					InterpolatedTranslateAnimation anim = new InterpolatedTranslateAnimation(from, to, 0, 0);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
					
				}
				/* Weight */
				else if (propertyType == 2) {

					// Weight percentages refer to the widget's current weight and results are
					// truncated, so 50 percent of weight 3 gives 1.
					from = (int) (valueCurrentStep / 100 * widget.getWeight());
					to = (int) (valueNextStep / 100 * widget.getWeight());
					WeightAnimation anim = new WeightAnimation(widget, from, to);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
					
				}
				/* Vertical translation shifted by the view's own height */
				else if (propertyType == 5) {
					// Like type 3 but moved up by the view's own height: 50 percent of an 800 px
					// parent with a 100 px view gives 300.
					from = (int) (valueCurrentStep / 100 * parentHeight) + scrollOffset - originalHeight;
					to = (int) (valueNextStep / 100 * parentHeight) + scrollOffset - originalHeight;
					InterpolatedTranslateAnimation anim = new InterpolatedTranslateAnimation(0, 0, from, to);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
					
				}
				/* Horizontal translation shifted by the view's own width */
				else if (propertyType == 6) {
					// Moved left by the view's own width, the horizontal counterpart of type 5.
					from = (int) (valueCurrentStep / 100 * parentWidth) + scrollOffset - originalWidth;
					to = (int) (valueNextStep / 100 * parentWidth) + scrollOffset - originalWidth;
					InterpolatedTranslateAnimation anim = new InterpolatedTranslateAnimation(from, to, 0, 0);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
				}
				/* Horizontal translation */
				else if (propertyType == 9) {
					from = (int) (valueCurrentStep / 100 * parentWidth) + scrollOffset;
                    to = (int) (valueNextStep / 100 * parentWidth) + scrollOffset;
					InterpolatedTranslateAnimation anim = new InterpolatedTranslateAnimation(from, to, 0, 0);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
					
				}
				/* Vertical translation */
				else if (propertyType == 10) {
					from = (int) (valueCurrentStep / 100 * parentHeight) + scrollOffset;                    
                    to = (int) (valueNextStep / 100 * parentHeight) + scrollOffset;
					InterpolatedTranslateAnimation anim = new InterpolatedTranslateAnimation(0, 0, from, to);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
					
				}
				/* Rotation */
				else if (propertyType == 15) {
					// Frame values are truncated to whole numbers before being passed on.
					int rotateYfrom = (int)valueCurrentStep;
					int rotateYto = (int)valueNextStep;
					int axisY = RotationAnimation.AXIS_X;					
					RotationAnimation anim = new RotationAnimation(targetView, rotateYfrom, rotateYto, -1, -1, 0);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);

				}
				/* Rotation */
				else if (propertyType == 16) {
					
					int rotateXfrom = (int)valueCurrentStep;
					int rotateXto = (int)valueNextStep;
					int axisX = RotationAnimation.AXIS_X;					
					RotationAnimation anim = new RotationAnimation(targetView, rotateXfrom, rotateXto, -1, -1, 1);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
				}			
				/* Horizontal scale */
				else if (propertyType == 12) {
					
					float scaleXfrom = valueCurrentStep;
					float scaleXto = valueNextStep;
					// Scaling pivots on the centre of the view's measured size at start; a 200 by
					// 100 view pivots on 100, 50.
					int pivotXValue = originalWidth/2;
					int pivotYValue = originalHeight/2;
					
					PivotScaleAnimation anim = new PivotScaleAnimation(scaleXfrom, scaleXto, 1.0f, 1.0f, pivotXValue, pivotYValue);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);	
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
					
				}
				/* Vertical scale */
				else if (propertyType == 13) {
					
					float scaleYfrom = valueCurrentStep;
					float scaleYto = valueNextStep;
					int pivotXValue = originalWidth/2;
					int pivotYValue = originalHeight/2;
					
					PivotScaleAnimation anim = new PivotScaleAnimation(1.0f, 1.0f, scaleYfrom, scaleYto, pivotXValue, pivotYValue);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);	
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
				}
				
				/* Skew */
				else if (propertyType == 18) {
					
					int skewXfrom = (int)valueCurrentStep;
					int skewXto = (int)valueNextStep;
					int axisY = SkewAnimation.DIRECTION_HORIZONTAL;					
					SkewAnimation anim = new SkewAnimation(skewXfrom, skewXto, -1, -1, 0);

					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);					
				}
				/* Skew */
				else if (propertyType == 19) {
					
					int skewYfrom = (int)valueCurrentStep ;
					int skewYto = (int)valueNextStep;
					int axisY = SkewAnimation.DIRECTION_HORIZONTAL;					
					SkewAnimation anim = new SkewAnimation(skewYfrom, skewYto, -1, -1, 1);
					
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);
					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);	
				}
				/* Visibility */
				else if (propertyType == 20) {
					
					// Visibility does not interpolate; the next frame's value is handed over for
					// the whole step.
					int v = (int)valueNextStep;
										
					WidgetVisibilityAnimation anim  = new WidgetVisibilityAnimation(widget,v);
					anim.setDuration(duration);
					anim.setStartOffset(startTime);
					anim.updateInterpolators(interpolator);

					animationInHost.setAnimationHost(anim);
					animationSet.add(animationInHost);
				}
			}
		}

	}

	/**
	 * Writes the values of the last (firstOrLast == 0) or first
	 * (firstOrLast == 1) frame directly to the view.
	 */
	private void applyKeyframeState(SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationMap, int firstOrLast) {
		
		/* Iterate through animation list */
		for (int currentAnimationElement = 0; currentAnimationElement < animationMap.size(); currentAnimationElement++) {
			
			/* Get current animation element */
			int currentAnimationElementIndex = animationMap.keyAt(currentAnimationElement);
			
			// Branches here follow the map key, not the property's name.
			TreeMap<Float, SparseArray<AnimationProperty>> mapAnimationDetails = animationMap.get(currentAnimationElementIndex);
			// A property type with no frames is skipped.
			if (mapAnimationDetails.size() == 0)
				continue;
			
			/* Get frames and iterate */
			Object framesInWidget[] = mapAnimationDetails.keySet().toArray();
			float animationStartFrame = 0;
			/* Get first or last frame detail according to flag */
			if (firstOrLast == 0) {
				// 0 selects the last frame, the end state; 1 selects the first frame, the start
				// state.
				animationStartFrame = (Float) framesInWidget[framesInWidget.length - 1];
			}else if (firstOrLast == 1) {
				animationStartFrame = (Float) framesInWidget[0];
		}
			
			/* Get property at that position */
			SparseArray<AnimationProperty> mapPropertyInEachFrame = mapAnimationDetails.get(animationStartFrame);

			/* Loops through list of property inside a frame */
			for (int currentPositionSparseArray = 0; currentPositionSparseArray < mapPropertyInEachFrame.size(); currentPositionSparseArray++) {
				
					/* Get animation details */
					int keyCurrentPositionSparseArray = mapPropertyInEachFrame.keyAt(currentPositionSparseArray);
					AnimationProperty propertyCurrentPositionSparseArray = (AnimationProperty) mapPropertyInEachFrame.get(keyCurrentPositionSparseArray);
				
					if (propertyCurrentPositionSparseArray != null) {

						/* Get value of current position */
						float valueCurrentStep = propertyCurrentPositionSparseArray.value;
						// Only size, translation, weight and visibility are written; rotation,
						// scale and skew types leave the view as it is.
						Object valueToWrite = null;

						/* Check current position for needed animation and write it to actual view */
						/*** RESIZE-HEIGHT ***/
						if (currentAnimationElementIndex == 0) {
							valueToWrite = (int) (valueCurrentStep / 100 * parentHeight);
							widget.setHeight((Integer) valueToWrite);
							
						}
						/*** RESIZE-WIDTH ***/
						else if (currentAnimationElementIndex == 1) {
							valueToWrite = (int) (valueCurrentStep / 100 * parentWidth);
							widget.setWidth((Integer) valueToWrite);
						}
						else if (currentAnimationElementIndex == 3) 
						{					
							valueToWrite = (int) (valueCurrentStep / 100 * parentHeight);
							// Translation is written as scroll with the sign flipped, since a
							// positive scroll moves content the other way; 25 percent of an 800 px
							// parent scrolls to -200.
							targetView.scrollTo(targetView.getScrollX(), -(Integer) valueToWrite);
						}
						else if (currentAnimationElementIndex == 4) 
						{	
							valueToWrite = (int) (valueCurrentStep / 100 * parentWidth);
							targetView.scrollTo(-(Integer) valueToWrite, targetView.getScrollY());
						}
						else if (currentAnimationElementIndex == 2) 
						{
							// Weight is kept as a float here, so 50 percent of weight 3 gives 1.5.
							valueToWrite = (float) (valueCurrentStep / 100 * widget.getWeight());
							widget.setWeight((Float) valueToWrite);
						} else if (currentAnimationElementIndex == 5) {
							valueToWrite = (int) (valueCurrentStep / 100 * parentHeight);
							targetView.scrollTo(targetView.getScrollX() - originalHeight, -(Integer) valueToWrite - originalHeight);
						} else if (currentAnimationElementIndex == 6) {
							valueToWrite = (int) (valueCurrentStep / 100 * parentWidth);
							targetView.scrollTo(-(Integer) valueToWrite - originalWidth, targetView.getScrollY() - originalWidth);
						} else if (currentAnimationElementIndex == 20) {
							widget.setVisible((int) valueCurrentStep);
						}												
					}
			}
		}
	}

	/**
	 * Restores the view's original size, scroll position and weight
	 */
	final void restoreOriginalState() {
		// Uses the sizes and weight captured at the last start; before any start they are all 0.
		widget.setHeight(Integer.valueOf(originalHeight));
		widget.setWidth(Integer.valueOf(originalWidth));
		// Each call clears one axis while keeping the other's current scroll.
		targetView.scrollTo(targetView.getScrollX(), 0); /* Reset vertical scroll */
		targetView.scrollTo(0, targetView.getScrollY()); /* Reset horizontal scroll */
		widget.setWeight(Float.valueOf(originalWeight));
	}

	/**
	 * Restores the original state if the view is larger than its parent
	 */
	final void restoreIfChanged() {
		// Restores only when the view measured larger than its parent in either dimension.
		if ((originalWidth > parentWidth) || (originalHeight > parentHeight)){
			this.restoreOriginalState();
		}
	}

	/**
	 * Play Animation on different forms (e.g Forward, Reverse, Alternate,
	 * AlternateReverse)
	 * 
	 * @param targetView
	 * @param animationSet
	 * @param currentAnimationElement
	 * @param isReverse
	 */
	void playAnimationSet(View targetView, SparseArray<AnimationSet> animationSet, int currentAnimationElement, boolean isReverse) {

		/* Reverse and AlternateReverse Animation playing */
		if (isReverse) {
			if (currentAnimationElement >= 0) {
				
				int keyCurrentPositionSparseArray = animationSet.keyAt(currentAnimationElement);
				AnimationSet animationSetElement = (AnimationSet) animationSet.get(keyCurrentPositionSparseArray);
				
				for(Animation anim: animationSetElement.getAnimations()){
					// Every animation in a set must implement AnimationHost, or this cast fails.
					// Reverse play counts down and stops once the index drops below 0.
					anim.setInterpolator(((AnimationHost) anim).getReverseInterpolator());
				}
				
				targetView.startAnimation(animationSetElement);
				
				// The listener can be attached after startAnimation because the view only starts
				// the set on its next drawn frame. The listener chains to the previous set.
				animationSetElement.setAnimationListener(new ReverseAnimationListener(this, currentAnimationElement, animationSet, targetView, isReverse));
			}
		} else {
			
			/* Forward and Alternate Animation playing */
			if (animationSet.size() > currentAnimationElement) {
				
				int keyCurrentPositionSparseArray = animationSet.keyAt(currentAnimationElement  );
				AnimationSet animationSetElement = (AnimationSet) animationSet.get(keyCurrentPositionSparseArray);
				
				for(Animation anim: animationSetElement.getAnimations()){
					anim.setInterpolator(((AnimationHost) anim).getForwardInterpolator());
				}
				
				targetView.startAnimation(animationSetElement);

				animationSetElement.setAnimationListener(new ForwardAnimationListener(this, currentAnimationElement, targetView, animationSet, isReverse));
			}
		}
	}

	@Override
	public void startAnimation(SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationMap, boolean animateNow, Object animationConfig, Object animationCallbacks) {
		
		// An empty keyframe map does nothing: no state is captured and no callbacks fire.
		if (animationMap.size() > 0) {
			

			/* Store original state */
			parentHeight = widget.getParent().getWidget().getMeasuredHeight();
			parentWidth = widget.getParent().getWidget().getMeasuredWidth();
			targetView =  widget.getWidget();
			originalHeight = targetView.getMeasuredHeight();
			originalWidth  = targetView.getMeasuredWidth();
			originalWeight  = widget.getWeight();
			
			/* Set default values */
			animationDuration = 2000; 
			repeatCount = 1;
			direction = 0;
			startDelay = 0;
			fillMode = 0;

			this.animationMap2 = animationMap;

			/* Read animation callbacks */
			startCallback = endCallback = iterationCallback = null;
			if (animationCallbacks != LuaNil.nil) {
				endCallback = ((LuaTable) animationCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
				startCallback = ((LuaTable) animationCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
				iterationCallback = ((LuaTable) animationCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
			}

			/* Read user defined settings */
			Object localObject = null;
			if (animationConfig != LuaNil.nil) {
				
				// Lua numbers arrive as Double and each value is truncated to int, so a duration
				// of 1500.9 becomes 1500 ms.
				if ((localObject = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION)) != LuaNil.nil) {
					animationDuration = ((Double)localObject).intValue();
				}

				if ((localObject = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY)) != LuaNil.nil) {
					startDelay = ((Double)localObject).intValue();
				}

				if((localObject = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE)) != LuaNil.nil) {
					fillMode = ((Double)localObject).intValue();
				}

				if((localObject = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION)) != LuaNil.nil) {
					direction = ((Double)localObject).intValue();
				}

				if((localObject = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT)) != LuaNil.nil) {
					 repeatCount = ((Double)localObject).intValue();
					 // A count of 0 means repeat without end: the count becomes Integer.MAX_VALUE
					 // and the iteration and end callbacks are dropped, so they never fire for
					 // this run.
					 if(repeatCount == 0) {
						 repeatCount = Integer.MAX_VALUE;
						 iterationCallback = null;
						 endCallback = null;
					 }
				}
			}

			/* Build steps from the user defined values; results are stored in animationSet */
			ArrayList<AnimationContainer> animationInWidget = new ArrayList<AnimationContainer>();
			ArrayList<AnimationContainer> animationSet = new ArrayList<AnimationContainer>();
			
			for (int currentAnimationElement = 0; currentAnimationElement < animationMap.size(); currentAnimationElement++) {
				
				/* Get animation type (i.e WIDTH, HEIGHT,...) */
				int currentAnimationElementIndex = animationMap.keyAt(currentAnimationElement);
				TreeMap<Float, SparseArray<AnimationProperty>> mapAnimationDetails = animationMap.get(currentAnimationElementIndex);
				
				/* Store animation properties in animation set */
				buildStepAnimations(mapAnimationDetails, currentAnimationElementIndex, animationInWidget, animationSet);
			}
				
			/* If animationset has objects play it */
			if (animationSet.size() > 0) {
				
				// This block only runs when at least one animation was built; otherwise nothing
				// plays and no callback fires.
				final SparseArray<AnimationSet> arrayWidgetAnimationSet = new SparseArray<AnimationSet>();
				
				AnimationSet animSet = null;
				
				/* Group animations by their start offset */
				for (int animCount = 0; animCount < animationSet.size(); animCount++) {
					
					AnimationContainer animationSetElement = (AnimationContainer) animationSet.get(animCount);
					AnimationHost animKonywidgetElement = animationSetElement.getAnimationHost();
					// Animations are grouped into one AnimationSet per start offset. SparseArray
					// keeps its keys sorted, so set index order is time order: offsets 0, 500 and
					// 1000 ms become sets 0, 1 and 2.
					int keyCurrentPositionSparseArray = arrayWidgetAnimationSet.indexOfKey((int) animKonywidgetElement.getStartOffset2());
					
					if (keyCurrentPositionSparseArray < 0) {
						// With false, each child keeps its own interpolator, which
						// playAnimationSet replaces per direction before each run.
						animSet = new AnimationSet(false);
						arrayWidgetAnimationSet.put((int) animKonywidgetElement.getStartOffset2(), animSet);
					} else {
						keyCurrentPositionSparseArray = arrayWidgetAnimationSet.keyAt(keyCurrentPositionSparseArray);
						animSet = (AnimationSet) arrayWidgetAnimationSet.get(keyCurrentPositionSparseArray);
					}
					
					if (animSet != null) {		
						// The offset is cleared once the animation is in its set, because sets
						// play one after another, each started when the previous one ends. Keeping
						// the offset would delay that set a second time.
						animKonywidgetElement.setStartOffset2(0);						
						animSet.addAnimation(animKonywidgetElement.getAnimation());
					}					
				}
				
				/* Play the sets after the configured delay */
				targetView.postDelayed(new Runnable(){ 
				      public void run() { 
						// Directions 1 and 3 start from the last set with reverse interpolators;
						// any other value plays from set 0 forward. The whole chain waits
						// startDelay ms before the first set.
						if ((direction == 1) || (direction == 3)) {
							playAnimationSet(widget.getWidget(), arrayWidgetAnimationSet, arrayWidgetAnimationSet.size() - 1, true);
						} else {
							playAnimationSet(widget.getWidget(), arrayWidgetAnimationSet, 0, false);
						}
				      } 
				    }, startDelay); 
					
			}
		}
	}
	
}

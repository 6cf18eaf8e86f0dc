/*
 * Builds a skinnable seek bar inside its own vertical LinearLayout container, with a
 * RelativeLayout row underneath that holds optional min and max text labels. Setters only record
 * skins, drawables, range, step and padding. Nothing is drawn with them until setupContainer or
 * refreshLayout runs refreshThumb, which rebuilds the thumb, recomputes padding, rebuilds the
 * track and restyles the labels. Progress runs from 0 to the max given to setMaxValue, and the
 * reported value is that progress snapped to the step and shifted by minValue. Touches reaching
 * the container go to an optional listener before normal interception.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;

public class KonySlider extends SeekBar implements SliderContract {

  /**
   * Set by setBackgroundSkin and setProgressSkin so that applyTrack rebuilds the track instead of
   * reusing the cached progressDrawable; applyTrack clears it again.
   */
  private boolean skinDirty = false;
  private Skin progressSkin = null;
  private Skin backgroundSkin = null;
  /**
   * Cached track from buildTrack, reapplied by applyTrack while no skin has changed.
   */
  private Drawable progressDrawable = null;
  private Drawable thumbImage = null;
  private Drawable thumbActiveImage = null;
  /**
   * Replaced on every applyThumb, which copies the previous instance's bounds onto the new one.
   */
  private StateListDrawable thumbStates;
  /**
   * Parent that holds this seek bar above labelLayout; callers place the view returned by
   * getContainer, not the seek bar.
   */
  private  SliderContainer container = null;
  private RelativeLayout labelLayout = null;
  private RelativeLayout.LayoutParams labelParams;
  private TextView maxLabelView = null;
  private TextView minLabelView = null;
  private Skin minLabelSkin = null;
  private Skin maxLabelSkin = null;
  private Drawable minLabelBackground = null;
  private Drawable maxLabelBackground = null;
  private LinearLayout.LayoutParams thumbLayoutParams;
  private LinearLayout.LayoutParams containerParams;
  /**
   * Span of progress rather than the top selected value: selections range from minValue to
   * minValue + maxValue.
   */
  private int maxValue;
  private int minValue = 0;
  private int step = 1;
  private int defaultValue = 0;
  /**
   * Base padding in left, top, right, bottom order; applyPadding adds the thumb compensation to
   * left and right.
   */
  private Rect sliderPadding = new Rect(0,0,0,0);
  private boolean attached = false;
  /**
   * Track thickness in pixels passed to the track drawables; setThickness converts from dp.
   */
  private int thumbSize = Skin.dpToPx(20);
  /**
   * -1 means no custom offset, so applyPadding computes compensation; 0 or more is applied as the
   * thumb offset and turns that compensation off.
   */
  private int thumbOffset = -1;
  /**
   * Layers captured from the default progress drawable on Android M and later; buildTrack falls
   * back to them when a skin gives no drawable.
   */
  private Drawable progressTrack;
  private Drawable backgroundTrack;
  /**
   * One dp in pixels, used as the left and right inset of the label backgrounds.
   */
  int gapPx = Skin.dpToPx(1);
  private Rect labelPadding = new Rect(gapPx,0,gapPx,0);
  private LayerDrawable layerDrawable;
  /**
   * Tells an explicit default of 0 apart from no default; with no default, applyDefaultValue
   * centres the thumb.
   */
  private boolean hasDefaultPosition = false;

  /**
   * On Android M and later the theme's default progress drawable may be a LayerDrawable or a
   * StateListDrawable; for the latter its first LayerDrawable child is used. If neither yields a
   * layer, both captured tracks stay null.
   */
  public KonySlider(KonyMain actContext) {
    super(actContext);
    container = new SliderContainer(actContext);
    labelLayout = new RelativeLayout(actContext);
    ((LinearLayout)container).setOrientation(LinearLayout.VERTICAL);
    containerParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    thumbLayoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    labelParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    createLabels();

    if (KonyMain.sdkVersion >= Build.VERSION_CODES.M) {
      Drawable progressDrawable = getProgressDrawable();

      LayerDrawable layer = null;
      if (progressDrawable instanceof LayerDrawable) {
        layer = (LayerDrawable) progressDrawable;
      } else if (progressDrawable instanceof StateListDrawable) {
        StateListDrawable sld = ((StateListDrawable) progressDrawable);

        DrawableContainer.DrawableContainerState cs =
            (DrawableContainer.DrawableContainerState) sld.getConstantState();
        Drawable[] drawables = cs.getChildren();
        if (drawables != null && drawables.length > 0) {
          for (int idx = 0; idx < drawables.length; idx++) {
            if (drawables[idx] instanceof LayerDrawable) {
              layer = (LayerDrawable) drawables[idx];
              break;
            }
          }
        }
      }

      if (layer != null) {
        progressTrack = layer.findDrawableByLayerId(android.R.id.progress);
        backgroundTrack = layer.findDrawableByLayerId(android.R.id.background);
      }
    }
    if (KonyMain.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
      // Draws the track continuously under the thumb instead of splitting it around the thumb.
      setSplitTrack(false);
    }
  }

  /**
   * Pins the min label to the left edge and the max label to the right edge; both start empty, so
   * updateLabels hides them until text is set.
   */
  private void createLabels() {
    minLabelView = new TextView(getContext());
    maxLabelView = new TextView(getContext());

    minLabelView.setText("");
    maxLabelView.setText("");

    RelativeLayout.LayoutParams minParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    minParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    RelativeLayout.LayoutParams maxParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    maxParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    minLabelView.setLayoutParams(minParam);
    maxLabelView.setLayoutParams(maxParam);

    labelLayout.addView(minLabelView);
    labelLayout.addView(maxLabelView);
  }

  /**
   * Widens horizontal padding by the gap between the thumb image's half-width and the current
   * thumb offset. Example: a 40 px image with offset 12 adds |20 - 12| = 8 px on each side. Runs
   * after applyThumb so getThumbOffset reflects the new thumb.
   */
  private void applyPadding() {
    if (thumbOffset > -1) {
      return;
    }

	int left = sliderPadding.left;
	int right = sliderPadding.right;
	int top = sliderPadding.top;
	int bottom = sliderPadding.bottom;

	int diff = 0;

	if(thumbImage != null)
	{
	  diff = Math.abs((thumbImage.getIntrinsicWidth()/2) - getThumbOffset());
	}
	else
	{
	  diff = getThumbOffset();
	}

	left += diff;
	right += diff;

	setPadding(left, top, right, bottom);

  }

  /**
   * The active image covers pressed, selected and focused states with the window focused. The
   * normal image is added last because a StateListDrawable uses the first matching entry and
   * EMPTY_STATE_SET matches any state. With neither image set, the current thumb is kept.
   */
  private void applyThumb() {
    Rect prevBounds = null;

    if(thumbStates != null)
    {
      prevBounds = thumbStates.getBounds();
    }

    thumbStates = new StateListDrawable();

    if(thumbActiveImage != null)
    {
		thumbStates.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, thumbActiveImage);
		thumbStates.addState(SELECTED_WINDOW_FOCUSED_STATE_SET, thumbActiveImage);
		thumbStates.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET, thumbActiveImage);
    }

    if(thumbImage != null)
    {
	  thumbStates.addState(EMPTY_STATE_SET, thumbImage);
    }

    if(thumbImage != null || thumbActiveImage != null)
    {
	  if( prevBounds != null )
	  {
	    thumbStates.setBounds(prevBounds);
	  }

	  setThumb(thumbStates);
	  if(thumbOffset > -1) setThumbOffset(thumbOffset);
	  // Starts the new thumb in its default state rather than whatever state it would otherwise
	  // show.
	  thumbStates.setState(EMPTY_STATE_SET);
    }
  }

  /**
   * If neither skin yields a drawable, any earlier track is reapplied unchanged.
   */
  private void applyTrack() {
    if (progressDrawable != null && !skinDirty) {
      setProgressDrawable(progressDrawable);
      return;
    }
	Drawable mProgress = null;
	Drawable mBkgrnd = null;

	if(progressSkin != null)
		mProgress = progressSkin.getBackgroundDrawable();

	if(backgroundSkin != null)
		mBkgrnd = backgroundSkin.getBackgroundDrawable();

	if(mProgress != null || mBkgrnd != null) {
		progressDrawable = buildTrack(mProgress, mBkgrnd);
	}
	if(progressDrawable != null)
		setProgressDrawable(progressDrawable);
	skinDirty = false;
  }

  /**
   * On M and later the progress drawable is wrapped in a horizontal ClipDrawable anchored left, so
   * the level shows only the filled share. Background, progress and secondary progress sit under
   * the standard ids SeekBar looks up, and the same fill serves both progress ids. Earlier
   * versions wrap the current progress drawable in SeekBarTrackDrawable.
   */
  private Drawable buildTrack(Drawable mProgress, Drawable mBkgrnd) {
	  if (KonyMain.sdkVersion >= Build.VERSION_CODES.M) {
		  if (mProgress == null) {
			  mProgress = progressTrack;
		  } else {
			  mProgress = new ClipDrawable(mProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		  }

		  if (mBkgrnd == null) {
			  mBkgrnd = backgroundTrack;
		  }

		  if (layerDrawable == null) {
			  layerDrawable = new ThicknessLayerDrawable(new Drawable[]{mBkgrnd, mProgress, mProgress}, thumbSize);
			  layerDrawable.setId(0, android.R.id.background);
			  layerDrawable.setId(1, android.R.id.progress);
			  layerDrawable.setId(2, android.R.id.secondaryProgress);
		  } else {
			  // Later rebuilds swap layers into the existing drawable instead of creating a new
			  // one.
			  layerDrawable.setDrawableByLayerId(android.R.id.progress, mProgress);
			  layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, mProgress);
			  layerDrawable.setDrawableByLayerId(android.R.id.background, mBkgrnd);
		  }

		  return layerDrawable;

	  } else {
		  return new SeekBarTrackDrawable(getProgressDrawable(), mProgress, mBkgrnd, thumbSize);
	  }
  }

  /**
   * A non-empty string is resolved as a drawable name; any other value, an empty string included,
   * goes to Skin.getDrawable. Takes effect on the next refreshThumb.
   */
  public void setThumbImage(Object src) {
	if(src instanceof String && !((String)src).equalsIgnoreCase("")) {
	  thumbImage = Skin.getDrawableByName((String)src);
	} else {
	  thumbImage = Skin.getDrawable(src);
	}
  }

  /**
   * Same resolution as setThumbImage, for the thumb shown while pressed, selected or focused.
   */
  @Override
  public void setFocusThumbImage(Object src) {
	if(src instanceof String && !((String)src).equalsIgnoreCase("")) {
	  thumbActiveImage = Skin.getDrawableByName((String)src);
	} else {
	  thumbActiveImage = Skin.getDrawable(src);
	}
  }

  public void setBackgroundSkin(Skin skin) {
	backgroundSkin = skin;
	skinDirty = true;
  }

  /**
   * Only records the skin; the fill changes when applyTrack next runs.
   */
  public void setProgressSkin(Skin progressSkin) {
	this.progressSkin = progressSkin;
	skinDirty = true;
  }

  /**
   * Rebuilds the track first, so skin changes show here too. A label with empty text becomes GONE;
   * otherwise its skin styles the text and its background is set, inset by one dp per side when it
   * is a GradientShapeDrawable. A null background clears the old one.
   */
  @Override
  public void updateLabels() {

    applyTrack();

    if(minLabelView.getText().equals("")) {
      minLabelView.setVisibility(View.GONE);
    } else {
      if(minLabelSkin != null) {
        minLabelSkin.applyToTextView(minLabelView);
      }

      if(minLabelBackground != null && minLabelBackground instanceof GradientShapeDrawable) {
        ((GradientShapeDrawable)minLabelBackground).setInsetPadding(labelPadding);
      }

      minLabelView.setBackgroundDrawable(minLabelBackground);
      minLabelView.setVisibility(View.VISIBLE);

    }

    if(maxLabelView.getText().equals("")) {
      maxLabelView.setVisibility(View.GONE);
    } else {
      if(maxLabelSkin != null) {
        maxLabelSkin.applyToTextView(maxLabelView);
      }

      if(maxLabelBackground != null && maxLabelBackground instanceof GradientShapeDrawable) {
        ((GradientShapeDrawable)maxLabelBackground).setInsetPadding(labelPadding);
      }

      maxLabelView.setBackgroundDrawable(maxLabelBackground);
      maxLabelView.setVisibility(View.VISIBLE);
    }
  }

  public void setContainerVisibility(int visibilty) {
	((LinearLayout) container).setVisibility(visibilty);
  }

  public int getStep() {
	return step;
  }

  /**
   * Also sets the keyboard increment, so arrow keys move one step.
   */
  public void setStep(int step) {
	this.step = step;
	setKeyProgressIncrement(step);
  }

  public void setMaxValue(int maxvalue) {
	this.maxValue = maxvalue;
	setMax(maxvalue);
  }

  /**
   * Only shifts reported values; the SeekBar range is unchanged.
   */
  public void setMinValue(int minValue) {
	this.minValue = minValue;
  }

  public int getMinValue() {
	return this.minValue;
  }

  public int getMaxValue() {
    return this.maxValue;
  }

  /**
   * Margins go on the container params, so the seek bar and its labels move together.
   */
  @Override
  public void setMargins(int[] margins) {
	LayoutUtils.applyMargins(margins, container, containerParams);
  }

  /**
   * Expects at least four entries; used on the next applyPadding.
   */
  @Override
  public void setSliderPadding(int[] pad) {
	sliderPadding.left = pad[0];
	sliderPadding.top = pad[1];
	sliderPadding.right = pad[2];
	sliderPadding.bottom = pad[3];
  }

  /**
   * Given in selected-value units, that is including minValue.
   */
  @Override
  public void setDefaultValue(int defaultPosition) {
	this.defaultValue = defaultPosition;
	this.hasDefaultPosition = true;
  }

  /**
   * Example: step 5, minValue 10, progress 13 gives 13/5*5 = 10, so 20.
   */
  public int getSelectedValue() {
	int progress = getProgress();
	if(this.step > 1)
	{
		progress = (progress/this.step)*this.step;
	}
	progress = progress+minValue;
	return progress;
  }

  /**
   * With step above 1 the position is clamped to 0..maxValue, or is maxValue/2 with no default,
   * then rounded to the nearest step: default 23, min 0, step 5 gives round(4.6) = 5, so progress
   * 25. With step 1 a positive default is clamped the same way, an explicit zero or negative
   * default passes as defaultValue - minValue to setProgress, which clamps it, and no default
   * centres the thumb.
   */
  @Override
  public void applyDefaultValue() {

	if(this.step > 1)
	{
		int defPos = 0;
		if(hasDefaultPosition) {
			defPos = defaultValue - minValue;
			if (defPos < 0)
				defPos = 0;
			else if (defPos > maxValue)
				defPos = maxValue;
		} else {
			defPos = maxValue/2;
		}
		if(defPos > 0)
		{
			int factor = Math.round((float) defPos/this.step);
			defPos = factor*this.step;
		}
		setProgress(defPos);
	}
	else
	{
		if(defaultValue > 0) {
			int progressVal = defaultValue - minValue;
			if (progressVal <= maxValue && progressVal >= 0) {
				setProgress(progressVal);
			} else if (progressVal > maxValue) {
				setProgress(this.getMax());
			} else {
				setProgress(0);
			}
		} else if (hasDefaultPosition) {
			// defaultValue can be 0
			setProgress(defaultValue - minValue);
		} else {
			setProgress(maxValue / 2);
		}
	}
  }

  public View getContainer() {
	return container;
  }

  /**
   * Runs once. Views are added before refreshThumb draws the skins, and containerParams is
   * assigned last, so margin, size, weight and gravity set earlier take effect.
   */
  public void setupContainer() {

    if(attached) {
      return;
    }

    addToContainer();

    refreshThumb();


	((LinearLayout)container).setLayoutParams(containerParams);

 attached = true;
  }

  /**
   * Adds this seek bar, then the label row, only if it isn't already a child, so the default value
   * is applied only on the first add.
   */
  @Override
  public void addToContainer() {

    int childIndex = ((LinearLayout)container).indexOfChild(this);

    if(childIndex == -1) {

      labelLayout.setLayoutParams(labelParams);
      ((LinearLayout)container).addView(this, thumbLayoutParams);
      ((LinearLayout)container).addView(labelLayout);

    applyDefaultValue();
    }
  }

  /**
   * Order matters: applyPadding reads the offset applyThumb installed, and updateLabels also
   * rebuilds the track.
   */
  @Override
  public void refreshThumb() {

    applyThumb();
    applyPadding();
    updateLabels();

    // Move the progress back and forth so the new drawables are redrawn
    int saveProg = getProgress();
    // At the maximum a +1 would be clamped and the -1 would then lose a unit, so the order flips
    // there.
    if(saveProg == this.getMax()) {
      this.setProgress(saveProg-1);
      this.setProgress(saveProg+1);
    } else {
      this.setProgress(this.getProgress()+1);
      this.setProgress(this.getProgress()-1);
    }

  }

  @Override
  public void releaseDrawables() {

    // Detaches the cached track and both thumb images from their callbacks and drops the touch
    // listener.
    if(progressDrawable != null) {
	  progressDrawable.setCallback(null);
    }
    if(thumbImage != null) {
	  thumbImage.setCallback(null);
    }
    if(thumbActiveImage != null) {
	  thumbActiveImage.setCallback(null);
    }
    touchListener = null;

  }


  @Override
  public void setWeight(float fLoc) {
    // Width 0 lets the weight decide the width inside a horizontal LinearLayout; applied when
    // containerParams is next set on the container.
    containerParams.width = 0;
    containerParams.weight = fLoc;
  }

  /**
   * Used when buildTrack next creates a track drawable.
   */
  public void setThickness(int width) {
	thumbSize = Skin.dpToPx(width);
  }

  @Override
  public void setContainerGravity(int ePosition) {
    // Sets both where the container sits in its parent and how it places its own children.
    containerParams.gravity = ePosition;
    ((LinearLayout)container).setGravity(ePosition);
  }

  /**
   * Empty text hides the label at the next updateLabels.
   */
  @Override
  public void setMaxLabel(String text) {
	maxLabelView.setText(text);
  }

  @Override
  public void setMinLabel(String text) {
	minLabelView.setText(text);
  }

  /**
   * The background is fetched here once; a null skin clears both skin and background.
   */
  public void setMinLabelSkin(Skin skin) {
	minLabelSkin = skin;
    if(minLabelSkin != null)
    	minLabelBackground = minLabelSkin.getBackgroundDrawable(true);
    else
      minLabelBackground = null;
  }

  public void setMaxLabelSkin(Skin skin) {
	maxLabelSkin = skin;
    if(maxLabelSkin != null)
    	maxLabelBackground = maxLabelSkin.getBackgroundDrawable(true);
    else
      maxLabelBackground = null;
  }

  /**
   * Unlike setupContainer it adds no views and applies no default value; reassigning the
   * container's existing params requests a new layout.
   */
  public void refreshLayout() {

	  refreshThumb();

	  //refresh the container
	  ViewGroup.LayoutParams params = ((LinearLayout)container).getLayoutParams();

	  if(params != null)
	    ((LinearLayout)container).setLayoutParams(params);

  }

  @Override
  public void setContainerHeight(int dip) {
    // Used as given, with no dp conversion.
    containerParams.height = dip;
    ((LinearLayout)container).setLayoutParams(containerParams);
  }

  public void setContainerWidth(int dip) {
    containerParams.width = dip;
    ((LinearLayout)container).setLayoutParams(containerParams);
  }

  @Override
  public void setSliderEnabled(boolean isEnabled) {
	// Focusability follows the enabled state, so a disabled slider can't take key focus.
	this.setFocusable(isEnabled);
	this.setEnabled(isEnabled);
  }

  /**
   * Applied on the next refreshThumb.
   */
  public void setCustomThumbOffset(int offset) {
	thumbOffset = offset;
  }

  /**
   * Does nothing on the oldest API level. A non-null hint becomes the content description and, on
   * Jelly Bean and later, marks the view important; a null hint marks it unimportant there, or
   * clears the description on older versions.
   */
  @Override
  public void setAccessibilityHint(String text) {
    if(KonyMain.sdkVersion > Build.VERSION_CODES.CUPCAKE) {
      if(text != null) {
        this.setContentDescription(text);
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
          this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
      } else if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      } else {
        this.setContentDescription("");
      }
    }
  }

  /**
   * Receives each touch the container sees before interception; releaseDrawables sets it to null.
   */
  SectionListener touchListener;
  @Override
  public void setTouchListener(SectionListener listener) {
    touchListener = listener;
  }

	@Override
	public String getTypeName() {
      return "KonySeekBar";
	}

  /**
   * Inner class so it can reach the slider's touchListener; default size comes from theme config
   * keys.
   */
  class SliderContainer extends LinearLayout implements SliderContract.Container {

    public SliderContainer(Context context) {
      super(context);
    }

    @Override
    public long getDefaultWidth() {
      return ThemeConfig.getConfigValue("SliderWidth");
    }

    @Override
    public long getDefaultHeight() {
      return ThemeConfig.getConfigValue("SliderHeight");
    }

    /**
     * While automation is active it intercepts every touch, so the seek bar and labels get none.
     * Otherwise the listener sees the event and default interception proceeds.
     */
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
      if ( AutomationUtil.isAutomationActive()) {
    	  return true;
       }

      if(touchListener != null) {
        touchListener.onTouchEvent(ev);
      }
      return super.onInterceptTouchEvent(ev);
    }
  }
}

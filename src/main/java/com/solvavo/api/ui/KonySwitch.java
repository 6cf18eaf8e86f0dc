/*
 * Wraps a platform Switch in its own LinearLayout container and styles it from a Skin. Margins,
 * weight, height and alignment go to the container's params, while padding and width go to the
 * switch itself. The skin supplies the font, the on/off label colors and the track and thumb
 * drawables, and applySkinDrawables re-applies all of them. commitLayout or addToWrapper must run
 * before layout changes reach the container. An optional blur overlay is repositioned on every
 * layout and reset after every draw.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.solvavo.android.KonyMain;

import app.ui.CameraLifecycle;
import app.ui.GradientShapeDrawable;
import app.ui.LayoutUtils;
import app.ui.StateStore;
import app.ui.TypedWidget;
import app.ui.WeightedWidget;

public class KonySwitch extends Switch
  implements CompoundButton.OnCheckedChangeListener, CameraLifecycle, TypedWidget, WeightedWidget
{
  /**
   * Shared by all instances and -1 until the first constructor measures a default Switch;
   * applyTextStyle does nothing while this is not positive.
   */
  private static int cachedSwitchHeight = -1;
  private Skin skin = null;
  private Rect paddingRect = null;
  /**
   * This is the view getContainer hands out; addToWrapper puts the switch inside it with
   * wrapperParams, and containerParams place the container in its own parent.
   */
  private LinearLayout containerLayout;
  private LinearLayout.LayoutParams containerParams;
  private LinearLayout.LayoutParams wrapperParams;
  private Rect marginRect = null;
  /**
   * Built lazily by applySkinDrawables and reset to null by setSkin.
   */
  private GradientShapeDrawable uncheckedDrawable = null;
  private GradientShapeDrawable checkedDrawable = null;
  BlurOverlay blurEffect = null;
  /**
   * Set by addToWrapper so the switch is never added to the container a second time.
   */
  boolean attachedToContainer = false;

  public KonySwitch(Context c) { super(c);
    this.containerLayout = new LinearLayout(c);
    this.containerParams = new LinearLayout.LayoutParams(-2, -2);

    this.wrapperParams = new LinearLayout.LayoutParams(-2, -2);

    AccessibilityManager accman = (AccessibilityManager)KonyMain.getAppContext().getSystemService("accessibility");

    // Below API 16, with accessibility on, the switch is made focusable so it can be reached.
    if ((accman.isEnabled()) && (KonyMain.apiLevel < 16)) {
      setFocusable(true);
    }

    // measure a default switch once so track drawables get the platform height
    if (cachedSwitchHeight == -1) {
      Switch s = new Switch(c);
      // Passing 0 for both measure specs lets the throwaway switch report its own preferred
      // height.
      s.measure(0, 0);
      cachedSwitchHeight = s.getMeasuredHeight();
    }
  }

  /**
   * A null label is ignored; otherwise on API 16+ the label is stored and the skin is re-applied
   * so the new text gets the skin's colors and underline.
   */
  public void setTextOff(String text)
  {
    if (text != null) {
      if (KonyMain.apiLevel >= 16) {
        super.setTextOff(text);
        applySkinDrawables();
      }
      if (KonyMain.apiLevel >= 21)
        super.setShowText(true);
    }
  }

  public void setTextOn(String text)
  {
    if ((text != null) && (KonyMain.apiLevel >= 16)) {
      super.setTextOn(text);
      applySkinDrawables();
    }
    // Unlike setTextOff, this turns on text display on API 21+ even when text is null.
    if (KonyMain.apiLevel >= 21)
      super.setShowText(true);
  }

  /**
   * Re-applies at once, and a null skin leaves the current styling in place because
   * applySkinDrawables returns early.
   */
  public void setSkin(Skin s)
  {
    this.skin = s;
    this.checkedDrawable = null;
    this.uncheckedDrawable = null;
    applySkinDrawables();
  }

  /**
   * Expects at least four entries in left, top, right, bottom order; margins apply to the
   * container, not the switch.
   */
  public void setMargins(int[] margin)
  {
    this.marginRect = new Rect();
    this.marginRect.left = margin[0];
    this.marginRect.top = margin[1];
    this.marginRect.right = margin[2];
    this.marginRect.bottom = margin[3];
    LayoutUtils.applyMargins(margin, this.containerLayout, this.containerParams);
  }

  /**
   * Same left, top, right, bottom order as setMargins, but applied straight to the switch as
   * padding.
   */
  public void setPaddings(int[] padding)
  {
    this.paddingRect = new Rect();
    this.paddingRect.left = padding[0];
    this.paddingRect.top = padding[1];
    this.paddingRect.right = padding[2];
    this.paddingRect.bottom = padding[3];
    super.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
  }

  /**
   * Re-wraps the current on and off labels so each is colored over its full length, e.g. an off
   * label "NO" gets its color span over 0..2, with an optional underline over the same range.
   */
  public void applyTextStyle()
  {
    if (cachedSwitchHeight <= 0) {
      return;
    }
    if ((this.skin == null) || (KonyMain.apiLevel < 14)) {
      return;
    }

    int textOffColor = this.skin.getOffFontColor();
    int textOnColor = this.skin.getOnFontColor();
    this.skin.prepareFont();
    int nStyle = this.skin.getFontStyle();
    Typeface face = this.skin.getTypeface();
    super.setSwitchTypeface(face, nStyle);

    ForegroundColorSpan offSpan = null;
    ForegroundColorSpan onSpan = null;
    CharSequence textOff = super.getTextOff();
    CharSequence textOn = super.getTextOn();
    SpannableString stringOff = new SpannableString(textOff);
    offSpan = new ForegroundColorSpan(textOffColor);
    stringOff.setSpan(offSpan, 0, textOff.length(), 18);

    SpannableString stringOn = new SpannableString(textOn);
    onSpan = new ForegroundColorSpan(textOnColor);
    stringOn.setSpan(onSpan, 0, textOn.length(), 18);

    if (this.skin.isUnderlined()) {
      stringOff.setSpan(new UnderlineSpan(), 0, textOff.length(), 0);
      stringOn.setSpan(new UnderlineSpan(), 0, textOn.length(), 0);
    }

    super.setTextOff(stringOff);
    super.setTextOn(stringOn);

    if (KonyMain.apiLevel >= 21)
      super.setShowText(true);
  }

  /**
   * Text style is applied first; then on API 16+ the two track drawables are sized, rounded and
   * bordered, and a thumb is added when the skin has a thumb fill.
   */
  public void applySkinDrawables()
  {
    if (this.skin == null) {
      return;
    }
    applyTextStyle();

    if (KonyMain.apiLevel >= 16) {
      // Track drawables are created from the current skin's fills when none exist; setSkin
      // clears them so a new skin's fills are used.
      if (this.checkedDrawable == null) {
        this.checkedDrawable = new GradientShapeDrawable(this.skin.getCheckedFill());
      }

      if (this.uncheckedDrawable == null) {
        this.uncheckedDrawable = new GradientShapeDrawable(this.skin.getUncheckedFill());
      }

      if ((this.checkedDrawable != null) && (this.uncheckedDrawable != null)) {
        // Both tracks use the cached default switch height, so the skinned track keeps the
        // platform switch's height.
        this.checkedDrawable.setIntrinsicHeight(cachedSwitchHeight);
        this.uncheckedDrawable.setIntrinsicHeight(cachedSwitchHeight);

        int borderWidth = this.skin.getBorderWidth();
        int borderCol = this.skin.getBorderColor();
        boolean isFullyRounded = this.skin.isFullyRounded();
        if (isFullyRounded) {
          this.checkedDrawable.makeFullyRounded();
          this.uncheckedDrawable.makeFullyRounded();
        }
        this.checkedDrawable.setBorder(borderWidth, borderCol);
        this.uncheckedDrawable.setBorder(borderWidth, borderCol);

        // A zero thumb fill keeps the platform thumb.
        if (this.skin.getThumbFill() != 0) {
          GradientShapeDrawable thumb = new GradientShapeDrawable(this.skin.getThumbFill());
          thumb.setPaddingFromBorder(true);
          if (borderWidth > 0) {
            // With a border width of 2, the thumb is inset by 2 on every side so it sits inside
            // the track border.
            Rect padding = new Rect(borderWidth, borderWidth, borderWidth, borderWidth);
            thumb.setInsetPadding(padding);
          }
          super.setThumbDrawable(thumb);
        }

        // 16842912 is android.R.attr.state_checked
        StateListDrawable r = new StateListDrawable();
        r.addState(new int[] { 16842912 }, this.checkedDrawable);
        // The negated state matches whenever the switch is not checked.
        r.addState(new int[] { -16842912 }, this.uncheckedDrawable);
        super.setTrackDrawable(r);
        DrawableContainer.DrawableContainerState cstate = 
          (DrawableContainer.DrawableContainerState)r.getConstantState();
        // Constant size makes the track report one size whichever state is drawn.
        cstate.setConstantSize(true);
      }
    }
  }

  public void setVisibleRetainingSpace(int retainSpaceAfterHide, int value) {
    // With -1, any nonzero value hides the switch with 8, while the container always gets value
    // unchanged.
    if (retainSpaceAfterHide == -1)
      super.setVisibility(value == 0 ? 0 : 8);
    else {
      super.setVisibility(value);
    }

    this.containerLayout.setVisibility(value);
  }

  @Override
  public void setWeight(float value)
  {
    // A zero width lets the parent LinearLayout share space by weight; the change reaches the
    // container only when commitLayout or addToWrapper pushes containerParams.
    this.containerParams.width = 0;
    this.containerParams.weight = value;
  }

  public void setFillHeight(boolean yes)
  {
    // Read by addToWrapper when it adds the switch into the container.
    this.wrapperParams.height = (yes ? -1 : -2);
  }

  public void setAlignment(int alignment)
  {
    // Gravity is set both for the container's place in its parent and for the switch's place
    // inside the container.
    this.containerParams.gravity = alignment;
    this.containerLayout.setGravity(alignment);
  }

  public void commitLayout()
  {
    applySkinDrawables();
    this.containerLayout.setLayoutParams(this.containerParams);
    // The tag lets code that holds only the container get back to this switch.
    this.containerLayout.setTag(this);
  }

  public void addToWrapper() {
    if (this.attachedToContainer) {
      return;
    }

    this.containerLayout.addView(this, this.wrapperParams);

    applySkinDrawables();
    this.containerLayout.setLayoutParams(this.containerParams);
    this.containerLayout.setTag(this);
    this.attachedToContainer = true;
  }

  public View getContainer()
  {
    return this.containerLayout;
  }

  public void releaseResources() {
    this.containerLayout.setBackgroundDrawable(null);
    destroy();
  }

  public void setEnabled2(boolean enabled)
  {
    super.setEnabled(enabled);
  }

  @Override
  protected void drawableStateChanged()
  {
    super.drawableStateChanged();
  }

  @Override
  public void setHeight(int height)
  {
    // Only the container's height changes; setWidth below sets both the container and the switch.
    this.containerParams.height = height;
  }

  @Override
  public void setWidth(int width)
  {
    this.containerParams.width = width;
    super.setWidth(width);
  }

  public void setFocus()
  {
  }

  public void setAccessibilityHint(String hint, int hidden)
  {
    if (KonyMain.apiLevel <= 3) return;

    // A hidden value of 0 removes focus, 1 restores it, and any other value leaves focusability
    // alone.
    if (hidden == 0)
      setFocusable(false);
    else if (hidden == 1) {
      setFocusable(true);
    }

    if (hint != null) {
      setContentDescription(hint);
      if (KonyMain.apiLevel >= 16)
        setImportantForAccessibility(1);
    }
    else if (KonyMain.apiLevel >= 16) {
      // With no hint, API 16+ passes 2 here, while older levels clear the description instead.
      setImportantForAccessibility(2);
    }
    else
      setContentDescription("");
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  public void setStateListener(StateStore store)
  {
  }

  public void setDuplicateParentState(boolean aEnableParentState)
  {
    this.containerLayout.setDuplicateParentStateEnabled(aEnableParentState);
    super.setDuplicateParentStateEnabled(aEnableParentState);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // The overlay follows the switch's new bounds after each layout.
    if (this.blurEffect != null)
      this.blurEffect.layoutOverlay(left, top, right, bottom);
  }

  public void onCheckedChanged(CompoundButton arg0, boolean arg1)
  {
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
    if (this.blurEffect != null)
      this.blurEffect.resetDrawState();
  }

  /**
   * Creates the overlay once and reuses it; zIndex is truncated, so 2.7 becomes 2.
   */
  public void setBlur(float blurValue, float zIndex)
  {
    if (this.blurEffect == null)
      this.blurEffect = new BlurOverlay();
    this.blurEffect.attachBlur(this, blurValue, (int)zIndex);
  }

  public void destroy()
  {
    // Dropping the reference stops onLayout and dispatchDraw from using it; a later setBlur
    // creates a new overlay.
    if (this.blurEffect != null) {
      this.blurEffect.detachBlur();
      this.blurEffect = null;
    }
  }

  @Override
  public String getWidgetType()
  {
    return "KonySwitch";
  }
}

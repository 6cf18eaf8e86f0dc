/*
 * A TextView that wraps itself in its own LinearLayout, which parents place instead of the label,
 * and turns skins, padding, line limits and text styles into Android view state. Skin setters only
 * store drawables and colors. refreshAppearance installs them, first through applySkin and then
 * through refreshSkin. Layout, size-change and draw callbacks recount lines and push line count,
 * text style and font metrics to the StateStore when one is set. setIndex turns the stored padding
 * percentages into pixels from the parent width, and onMeasure reports the natural text size to an
 * optional content-dimensions listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.ui.AccessibilityFocus;
import app.ui.FlexLayout;
import app.ui.GradientShapeDrawable;
import app.ui.LayoutUtils;
import app.ui.MenuItemData;
import app.ui.MenuItemListener;
import app.ui.StateStore;
import app.ui.TypedWidget;
import app.ui.ViewStateCallback;
import app.ui.WeightedWidget;
import app.ui.WidgetContentDimensions;

/**
 * Label widget that also handles context menus, weight, parent-width padding and a widget-type
 * query through the interfaces it implements.
 */
public class KonyLabel extends TextView implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener,
		 WeightedWidget, ViewStateCallback, TypedWidget {
	/**
	 * Wrapper layout holding this label; margins, weight, gravity and visibility are applied here,
	 * and getContainer returns it for parents to add.
	 */
	private LinearLayout container = null;
	/**
	 * Layout params of the container inside its parent; setWeight, setWidth, setHeight and the
	 * fill setters write into this object.
	 */
	private LinearLayout.LayoutParams containerParams = null;
	/**
	 * Layout params of the label inside the container, used only when addToContainer adds it.
	 */
	private LinearLayout.LayoutParams labelParams = null;
	private Skin offFocusSkin = null;
	private Skin onFocusSkin = null;
	private Drawable backgroundDrawable = null;
	private Drawable focusDrawable = null;
	/**
	 * Pixel padding used for drawable insets and view padding; setIndex overwrites it from
	 * percentPadding.
	 */
	private Rect padding = null;
	private Rect margin = null;
	StateStore stateListener = null;
	/**
	 * When true and an on-focus drawable exists, applySkin builds a state list so the label
	 * follows its parent's pressed and focused state.
	 */
	private boolean parentStateEnabled = false;
	private BlurOverlay blurEffect = null;
	private WidgetContentDimensions contentDimensions = null;
	/**
	 * Set in onMeasure when the incoming width is EXACTLY; it triggers one last measure with the
	 * original specs and is then cleared.
	 */
	private boolean exactWidth = false;
	
	/**
	 * Reused on every getFontMetricsTable call, so each caller gets the same table with fresh
	 * values written into it.
	 */
	private LuaTable fontMetricsTable = new LuaTable();
	public LuaTable textStyleTable = new LuaTable();
	
	/**
	 * Guards addToContainer so the label is added to its container only once.
	 */
	boolean attached = false;

	private MenuItemListener skinHandler = null;
	private Vector<MenuItemData> observers = null;
	/**
	 * Integer.MAX_VALUE means no limit; updateLineLimit reports the smaller of this and the real
	 * line count.
	 */
	private int maxLines = Integer.MAX_VALUE;
	/**
	 * True only when the truncate position given to setMaxLinesWithTruncate is 0, 1 or 2.
	 */
	private Boolean ellipsized = false;
	private boolean inPixels = false;
	/**
	 * Raw values from setPaddingValues, kept so setIndex can read them as percentages of the
	 * parent width each time.
	 */
	private Rect percentPadding = null;
	private int parentWidth;
	public boolean skipAccessibility=false;

	public KonyLabel(Context context) {
		super(context);
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The drawing cache is turned on only above SDK 14.
		if(KonyMain.sdkVersion >14)
		    setDrawingCacheEnabled(true);
        AccessibilityManager accessibilityManager = (AccessibilityManager)KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Below SDK 16, setImportantForAccessibility, used later in this class, is not available,
		// so the label is made focusable while an accessibility service runs.
		if(accessibilityManager.isEnabled() && KonyMain.sdkVersion < 16) {
			setFocusable(true);
		}
	}

	/**
	 * Applies the off-focus skin, or the default skin when none is set, in every case except
	 * focused and pressed, where the current look is left as it is.
	 */
	private void refreshSkin() {
		if (isFocused()) {
			if (!isPressed()) {
				if(offFocusSkin != null){
					offFocusSkin.applyTo(this);
				} else {
					Skin.applyDefault(this, false);
				}
			}
		} else {
			if(offFocusSkin != null){
				offFocusSkin.applyTo(this);
			} else {
				Skin.applyDefault(this, false);
			}
		}
	}
	/**
	 * Installs background and text color in one of two ways: a focus-aware state list when the
	 * parent state is shared and a focus drawable exists, or a plain background with view padding
	 * otherwise.
	 */
	private void applySkin() {
		/*
		* In this condition, we just need to apply the individual padding on the background drawable.
		 * */
		if(null != padding && null != backgroundDrawable && backgroundDrawable instanceof GradientShapeDrawable) {
			((GradientShapeDrawable)backgroundDrawable).setInsetPadding(padding);
		}
		/* In this condition, we need to set the padding on both the drawables.*/
		if(parentStateEnabled && focusDrawable != null){
			if(null != padding) {
				if(backgroundDrawable instanceof GradientShapeDrawable) {
					((GradientShapeDrawable)backgroundDrawable).setInsetPadding(padding);
				}
				if(focusDrawable instanceof GradientShapeDrawable) {
					((GradientShapeDrawable)focusDrawable).setInsetPadding(padding);
				}
			}

			// A StateListDrawable picks the first matching entry, so the focused and pressed
			// entries must come before the general enabled one.
			StateListDrawable background = new StateListDrawable();
			background.addState(FOCUSED_STATE_SET, focusDrawable);
			background.addState(PRESSED_ENABLED_STATE_SET, focusDrawable);
			background.addState(ENABLED_STATE_SET, backgroundDrawable);
			setBackgroundDrawable(background);
			((DrawableContainer.DrawableContainerState) background.getConstantState()).setConstantSize(true);
			
			// Text colors follow the same state order as the background, and a missing skin falls
			// back to black.
			ColorStateList textColorStateList = new ColorStateList(new int[][] { FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET,
					ENABLED_STATE_SET }, new int[] { onFocusSkin != null ? onFocusSkin.getFontColor() : Color.BLACK, onFocusSkin != null ? onFocusSkin.getFontColor() : Color.BLACK,
					offFocusSkin != null ? offFocusSkin.getFontColor() : Color.BLACK });			
			setTextColor(textColorStateList);
		
		} else {
			setBackgroundDrawable(backgroundDrawable);

			// pad starts as a copy so the padding field stays unchanged; a gradient drawable's
			// getPadding may write its own insets into it before it becomes view padding.
			if(padding != null){
				Rect pad = new Rect(padding);
				if(backgroundDrawable instanceof GradientShapeDrawable) {
					((GradientShapeDrawable)backgroundDrawable).getPadding(pad);
				}
				setPadding(pad.left, pad.top, pad.right, pad.bottom);
			}
			setTextColor(offFocusSkin != null ? offFocusSkin.getFontColor() : Color.BLACK);
		}
	}

	/**
	 * Only stores the skin and its drawable; nothing changes on screen until refreshAppearance
	 * runs.
	 */
	public void setOffFocusSkin(Skin skin) {
		offFocusSkin = skin;
		if (offFocusSkin != null) {
			backgroundDrawable = offFocusSkin.getBackgroundDrawable(true);
		} else {
			backgroundDrawable = null;
		}
	}
	public Skin getOffFocusSkin(){
		return offFocusSkin;
	}
	/**
	 * Keeps the on-focus drawable for applySkin; a gradient drawable is told to take its padding
	 * from the border.
	 */
	public void setOnFocusSkin(Skin skin) {
		onFocusSkin = skin;
		if (onFocusSkin != null) {
			focusDrawable = onFocusSkin.getBackgroundDrawable();
			if(focusDrawable != null && focusDrawable instanceof GradientShapeDrawable) {
				((GradientShapeDrawable)focusDrawable).setPaddingFromBorder(true);
			}
		} else {
			focusDrawable = null;
		}
	}
	/**
	 * Expects at least four entries in the order left, top, right, bottom; the margins go on the
	 * container, not on the label.
	 */
	public void setMargin(int[] margin) {
		this.margin = new Rect();
		this.margin.left = margin[0];
		this.margin.top = margin[1];
		this.margin.right = margin[2];
		this.margin.bottom = margin[3];
		LayoutUtils.applyMargins(margin,container, containerParams);
	}
	/**
	 * Uses the same order as setMargin and fills both rects, so padding stays in effect until
	 * setIndex rescales it from percentPadding.
	 */
	public void setPaddingValues(int[] padding) {
		this.padding = new Rect();
		this.padding.left = padding[0];
		this.padding.top = padding[1];
		this.padding.right = padding[2];
		this.padding.bottom = padding[3];

		this.percentPadding = new Rect();
		this.percentPadding.left = padding[0];
		this.percentPadding.top = padding[1];
		this.percentPadding.right = padding[2];
		this.percentPadding.bottom = padding[3];
	}

	/**
	 * applySkin must run first, because refreshSkin may apply the skin again on top of the new
	 * background.
	 */
	public void refreshAppearance(){
		applySkin();
		refreshSkin();
	}
	
	/**
	 * The skin may format the text first; requestLayout is needed because new text can change the
	 * measured size.
	 */
	public void setLabelText(String text) {
		if(offFocusSkin != null){
			setText(offFocusSkin.formatText(text));
		} else {
			setText(text);
		}
		requestLayout();
		invalidate();
	}
	@Override
	public void setText(CharSequence text, BufferType type){
		super.setText(text, type);
	}
	/**
	 * Any state other than VISIBLE turns the label GONE, while the container gets the value as
	 * given; INVISIBLE, for example, keeps the container's space.
	 */
	public void setVisibilityState(int visibility) {
		setVisibility((visibility == View.VISIBLE) ? View.VISIBLE : View.GONE);		
		container.setVisibility(visibility);
	}
	/**
	 * A shouldRetainSpace of -1 acts like setVisibilityState; any other value passes the
	 * visibility to the label unchanged.
	 */
	public void setVisibilityWithRetain(int shouldRetainSpace,int visibility) {
		if(shouldRetainSpace == -1)
			setVisibility((visibility == View.VISIBLE) ? View.VISIBLE : View.GONE);
		else
			setVisibility(visibility);
		container.setVisibility(visibility);
	}
	
	@Override
	public void setWeight(float weight){
		// A zero width with a weight lets the parent LinearLayout share spare width by weight.
		containerParams.width=0;
		containerParams.weight = weight;
	}
	public void setFillWidth(boolean fillWidth){
		containerParams.width = fillWidth ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		labelParams.width = fillWidth ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
	}
	
	public void setFillHeight(boolean fillHeight){
		labelParams.height = fillHeight ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
	}
	
	public void setContainerGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}
	
	/**
	 * Needs SDK 11 or higher and an enabled label; otherwise the call does nothing.
	 */
	public void setTextSelectable(boolean enabled) {
		if (KonyMain.sdkVersion >= 11 && isEnabled())
			setTextIsSelectable(enabled);
	}

	/**
	 * Unlike addToContainer, this does not add the label to the container; it only refreshes the
	 * skin and sets the container's params and tag.
	 */
	public void attachToParent(){
		refreshAppearance();
		container.setLayoutParams(containerParams);
		container.setTag(this);
	}

	/**
	 * The tag lets code holding the container find this label again.
	 */
	public void addToContainer() {
		if(attached)
			return;
		container.addView(this, labelParams);
		refreshAppearance();
		container.setLayoutParams(containerParams);
		container.setTag(this);
		attached = true;
	}
	public View getContainer() {
		return container;
	}
	/**
	 * Clears the drawables but keeps both skins, so reapplySkins can rebuild the drawables later;
	 * listeners get a null fontMetrics value.
	 */
	public void resetSkin() {
		container.setBackgroundDrawable(null);
		backgroundDrawable = null;
		focusDrawable = null;
		if (stateListener != null) {
			stateListener.updateState("fontMetrics", null);
		}
		clearBlurEffect();
	}
	
	public void setLabelEnabled(boolean isEnabled) {
		setEnabled(isEnabled);
	}

	/**
	 * Hyphenation frequency and break strategy need API 23 and are ignored on earlier versions.
	 */
	public void setHyphenationFrequencyValue(int value) {
		if (Build.VERSION.SDK_INT >= 23)
			this.setHyphenationFrequency(value);
	}

	public void setLineBreakStrategy(int value) {
		if (Build.VERSION.SDK_INT >= 23)
			this.setBreakStrategy(value);
	}


	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();		
	}

	 /**
	  * Returning false leaves the menu item to its default handling.
	  */
	 @Override
	public boolean onMenuItemClick(MenuItem menuitem) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Clearing the menu removes any items added before this listener ran, so the label shows
		// no context entries.
		menu.clear();
	}
	
	public void setTextGravity(int gravity){
		setGravity(gravity);
	}

	/**
	 * Changes only the container's height and leaves the TextView's own height settings alone,
	 * unlike setWidth, which updates both.
	 */
	@Override
	public void setHeight(int height) {		
		containerParams.height = height;
	}

	@Override
	public void setWidth(int width) {
		containerParams.width = width;
		super.setWidth(width);		
	}
	public void reapplySkins() {
		//The following set methods will ensure that the new skins will be applied.
		setOffFocusSkin(offFocusSkin);
		setOnFocusSkin(onFocusSkin);		
		refreshAppearance();
	}
	
	/**
	 * A hiddenState of 0 makes the label not focusable and 1 makes it focusable; other values
	 * leave focusability unchanged. A null hint hides the label from accessibility on SDK 16 and
	 * above, and on older versions clears the description.
	 */
	public void setAccessibilityHint(String a11yHint, int hiddenState){
		if(KonyMain.sdkVersion > 3) {
			if(hiddenState == 0){
				setFocusable(false);

			} else if(hiddenState == 1){
				setFocusable(true);

		    }
		    if(a11yHint != null){
		      setContentDescription(a11yHint);
		      if (KonyMain.sdkVersion >= 16) {
		    	  setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
		      }
		    }else{
		    	if (KonyMain.sdkVersion >= 16) {
		    		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
		    	}
		    	else
		    		setContentDescription("");
		    }
		}
	}


    @Override
    protected void onSizeChanged(int w,int h,int oldw,int oldh) {
        // A new size changes how many lines fit, so the limit is recalculated.
        super.onSizeChanged(w, h, oldw, oldh);  
        updateLineLimit();
    }
	/**
	 * Pushes text style and metrics right away, so the new listener starts with current values.
	 */
	public void setStateListener(StateStore stateListener) {
		this.stateListener = stateListener;
		pushTextStyle();
	}

	public void setParentStateEnabled(boolean duplicateParentStateEnabled){
		parentStateEnabled = duplicateParentStateEnabled;
		container.setDuplicateParentStateEnabled(duplicateParentStateEnabled);
		setDuplicateParentStateEnabled(duplicateParentStateEnabled);
	}

	/**
	 * Fits the shown lines to the height when ellipsizing under a flex height. Example: client
	 * height 100 and line height 30 fit 3 lines; maxLines 2 sets 2 lines, and maxLines 5 with 6
	 * text lines sets 3.
	 */
	private void updateLineLimit() {
		int lines = getLineCount();
		ViewGroup.LayoutParams layoutParams = null;
		if ((getLayoutParams() instanceof FlexLayout.FlexLayoutParams)) {
			layoutParams = getLayoutParams();
		}
		// 9221120237041090560L is the raw bit pattern of Double.NaN
		if (ellipsized && layoutParams != null &&
				((FlexLayout.FlexLayoutParams)layoutParams).heightSpec != 9221120237041090560L) {
			float textSize = getLineHeight();
			Rect pad = new Rect(padding);
			int clientHeight = getHeight() - pad.bottom - pad.top;
			int linestofit = (int) ((float)clientHeight / textSize);
			// At least one line is always kept, even when the height is smaller than one line.
			linestofit = linestofit > 1 ? linestofit : 1;
			if (this.maxLines <= linestofit) {
				setLines(this.maxLines);
			} else if (lines > linestofit) {
				setLines(linestofit);
			}
			// Setting the current text again makes the TextView lay it out with the new line
			// count.
			setText(getText());
		}
		int maxLines;
		// Reports the smaller count; for example, 7 text lines with maxLines 3 are reported as 3.
		if(this.maxLines > lines){
			maxLines = lines;
		} else{                            
			maxLines = this.maxLines;
		}
		if (stateListener != null) {
			stateListener.updateState("numberOfLines", CommonUtil.toLuaNumber(maxLines));
		}
	}

	/**
	 * A null or non-positive maxLines removes the limit. Truncate 0, 1 or 2 adds an ellipsis at
	 * the end, while null or any other value leaves none.
	 */
	public void setMaxLinesWithTruncate(Double maxLines, Double truncate) {
		int prevMaxLines = this.maxLines;
		int mLines = maxLines != null ? maxLines.intValue(): 0;
		int tPos = 3;
		if(mLines > 0) {
			setMaxLines(mLines);
			tPos = truncate != null ? truncate.intValue() : 3;
			if (tPos == 0 || tPos == 1 || tPos == 2) {
				ellipsized = true;
				setEllipsize(TextUtils.TruncateAt.END);
			} else {
				ellipsized = false;
				setEllipsize(null);
			}
			this.maxLines = mLines;
		} else {
			this.maxLines = Integer.MAX_VALUE;
			setMaxLines(Integer.MAX_VALUE);
			setEllipsize(null);
			ellipsized = false;
		}

		// Lines are recounted only when the limit changes, so changing just the truncate position
		// skips updateLineLimit.
		if (this.maxLines != prevMaxLines) {
			updateLineLimit();
		}
	}

	public void setLineSpacingValue(Double lineSpacing) {
		// The dp value becomes extra pixels between lines with a multiplier of 1; null gives no
		// extra spacing.
		int lineSpace = lineSpacing != null ? Skin.dpToPx(lineSpacing.intValue()) : 0;
		setLineSpacing(lineSpace, 1f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateLineLimit();
		if (blurEffect != null) {
			// The blur overlay is kept at the same bounds as the label.
			blurEffect.layoutOverlay(left, top, right,  bottom);
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (blurEffect != null) {
			// The overlay's draw state is reset after each pass so the next frame starts fresh.
			blurEffect.resetDrawState();
		}
	}

	/**
	 * For example, 8 px at a 16 px font is 0.5 em; a zero font size gives an infinite or NaN
	 * result, not an exception.
	 */
	public static float pixelsToEm(int inputInPixel, int fontSizeInPx) {
		return (inputInPixel/(float)fontSizeInPx);
	}

	/**
	 * Multiplies, truncates to whole pixels, then returns the result of pxToDp; for example, 0.5
	 * em at 32 px gives 16 px before conversion.
	 */
	public static int emToPixels(float inputinEm, float currentTextSize){
		int valueinpx = (int)(inputinEm * currentTextSize);
		return CommonUtil.pxToDp(valueinpx).intValue();
	}

	public void setLetterSpacingValue(Double letterSpacing) {
		if (KonyMain.sdkVersion >= 21) {
			// The dp input becomes pixels and then em relative to the current text size, since
			// setLetterSpacing takes em.
			double letterSpace = pixelsToEm(Skin.dpToPx(letterSpacing.intValue()), (int)getTextSize());
			setLetterSpacing((float) letterSpace);
		}
	}

	public Double getLetterSpacingValue() {
		if (KonyMain.sdkVersion >= 21) {
			// Returns null below SDK 21, where letter spacing is not read.
			return (double) emToPixels(getLetterSpacing(), getTextSize());
		}
		return null;
	}

	public LuaTable getFontMetricsTable() {
		// Values come straight from the current paint, so they follow the latest text size and
		// typeface.
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		fontMetricsTable.setTable("ascent", (double) fm.ascent);
		fontMetricsTable.setTable("top", (double) fm.top);
		fontMetricsTable.setTable("descent", (double) fm.descent);
		fontMetricsTable.setTable("bottom", (double) fm.bottom);
		fontMetricsTable.setTable("leading", (double) fm.leading);
		fontMetricsTable.setTable("lineHeight", (double) getLineHeight());
		fontMetricsTable.setTable("fontSize", (double) getTextSize());
		return fontMetricsTable;
	}

	public void setStrikeThrough(boolean enabled) {
		// Sets or clears only the strike-through bit and keeps the other paint flags.
		if (enabled)
			setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		else
			setPaintFlags(getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	}

	public boolean isStrikeThrough() {
		boolean enabled = false;
		if ((getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
			enabled = true;
		}
		return enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// pushTextStyle also pushes the font metrics table to the state listener.
		pushTextStyle();
	}

	/**
	 * Replaces the stored table with the caller's table; nil keys are skipped, and values whose
	 * conversion returns null are ignored.
	 */
	public void setTextStyle(LuaTable textStyleTable) {
		this.textStyleTable = textStyleTable;
		Object textStyleObject = null;
		Object luaObj = null;
		if((textStyleObject = textStyleTable.getTable("letterSpacing")) != LuaNil.nil) {
			luaObj = CommonUtil.convertType(textStyleObject, 1);
			if (luaObj != null)						
				setLetterSpacingValue((Double) luaObj);
		}
		if((textStyleObject = textStyleTable.getTable("lineSpacing")) != LuaNil.nil) {
			luaObj = CommonUtil.convertType(textStyleObject, 1);
			if (luaObj != null)						
				setLineSpacingValue((Double) luaObj);
		}
		if((textStyleObject = textStyleTable.getTable("strikeThrough")) != LuaNil.nil) {
			luaObj = CommonUtil.convertType(textStyleObject, 0);
			if (luaObj != null) {						
				boolean enabled = (Boolean) luaObj;
				setStrikeThrough(enabled);
			}	
		}
	}


	private void pushTextStyle() {
		if (stateListener!=null) {
			// Writes back into textStyleTable, which may be the caller's own table from
			// setTextStyle; lineSpacing is not refreshed here.
			textStyleTable.setTable("letterSpacing", getLetterSpacingValue());
			textStyleTable.setTable("strikeThrough", isStrikeThrough());
			stateListener.updateState("textStyle", textStyleTable);
			stateListener.updateState("fontMetrics", getFontMetricsTable());
		}
	
	}

	@Override
	public void setEnabled2(boolean inPixels) {
		this.inPixels = inPixels;
	}

	@Override
	public boolean isActive() {
		return inPixels;
	}

	/**
	 * Padding becomes a percentage of the given width with integer division; for example, a value
	 * of 5 at width 400 gives 20 px, and 3 at width 50 gives 1.
	 */
	@Override
	public void setIndex(int width) {
		parentWidth = width;
		if(null != percentPadding) {
			int top = percentPadding.top;
			int left = percentPadding.left;
			int right = percentPadding.right;
			int bottom = percentPadding.bottom;
			padding.left = (left * width)/100;
			padding.top = (top * width)/100;
			padding.right = (right * width)/100;
			padding.bottom = (bottom * width)/100;
		}
		refreshAppearance();
	}

	@Override
	public void reset() {
		// Recomputes padding and the skin with the last width given to setIndex.
		setIndex(parentWidth);
	}

	public void setBlurEffect(float radius, float downSampleFactor) {
		if (blurEffect == null) {
			blurEffect = new BlurOverlay();
		}
		// An existing overlay is reused; the down-sample factor is cut to an int.
		blurEffect.attachBlur(this, radius, (int)downSampleFactor);
	}

	public void clearBlurEffect() {
		if (blurEffect != null) {
			blurEffect.detachBlur();
			blurEffect = null;
		}
	}

	@Override
	public String getWidgetType() {
		return "KonyLabel";
	}
	/**
	 * Measures once with the given specs and keeps that result. It then measures again without
	 * limits to find the natural text size, estimates the wrapped height for multi-line text at an
	 * exact width, reports it, and restores the first size.
	 */
	@Override
	protected void onMeasure(int orginalWidthMeasureSpec,
			int orginalHeightMeasureSpec) {
		int widthMeasureSpec = orginalWidthMeasureSpec;
		int heightMeasureSpec = orginalHeightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(KonyMain.isAutoHeightEnabled && KonyMain.isAutoHeightSupportedByOS){
	        int widthSize = getMeasuredWidth();
	        int height = getMeasuredHeight();
	        float lineCount = getLineCount();

	        if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
	        	exactWidth = true;
	        }
	        // Measure the text again without size constraints
	        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);
	        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	        int textWidth = getMeasuredWidth();
	        int textHeight = getMeasuredHeight();
	        //If the width of the text view would be zero, the calculation should not be performed
	        if(widthSize != 0 && lineCount > 1 && MeasureSpec.getMode(orginalWidthMeasureSpec) == MeasureSpec.EXACTLY){

	        	int numberOfLines = (int)lineCount;

	        	// With a line limit set, lines are estimated from natural width over the given
	        	// width; for example, 900 px over 300 px gives 3.
	        	if(maxLines != Integer.MAX_VALUE)
		            numberOfLines = (int) Math.ceil((float)(getMeasuredWidth())/widthSize); //calculates number of lines  

	        	// Each extra line adds a full measured height, minus the part above one line
	        	// height.
	        	int diff = (numberOfLines - 1) * (textHeight - getLineHeight()); // Additional lines - additional line spacing
	        	textHeight = numberOfLines * getMeasuredHeight() - diff;
	        	textWidth = widthSize;
	        	
	        }
	        if (contentDimensions != null) {
	        	contentDimensions.setContentDimensions(textWidth, textHeight);
	        }
	        //Restore the size from the first measurement
	        setMeasuredDimension(widthSize, height);
	        // A final measure with the original specs makes the TextView's layout match the
	        // restored exact width.
	        if (exactWidth) {
	        	exactWidth = false;
	        	super.onMeasure(orginalWidthMeasureSpec, orginalHeightMeasureSpec);
	        }
		}
	}

	public void setContentDimensionsListener(
			WidgetContentDimensions widgetContentDimensionsListener) {
		contentDimensions = widgetContentDimensionsListener;
	}

	public void setSkipAccessibility(boolean skipAccessibility) {
		this.skipAccessibility=skipAccessibility;
	}

	 @Override
	 public boolean performAccessibilityAction (int action, Bundle arguments){
		// While a modal accessibility focus is active, actions are refused unless
		// skipAccessibility is set.
		if(!AccessibilityFocus.modalActive) return super.performAccessibilityAction(action, arguments);
		if(skipAccessibility) return super.performAccessibilityAction(action, arguments);
		return false;
	}
}

/*
 * A button widget that builds its background and text colors from up to four skins (normal,
 * focused, pressed, disabled). It lives inside its own LinearLayout wrapper, whose layout params
 * carry margins, weight, alignment and height. The skin and image setters only store values;
 * applySkins turns them into a state list background, padding, a text ColorStateList and an
 * optional background tint. applySkins runs from addToWrapper, refreshLayout, setIndex, resetSkins
 * and after an image stream finishes decoding, and drawableStateChanged then reapplies the skin
 * for the current state on every state change. onMeasure can size the height from an image's
 * aspect ratio and, when auto height is on, report unconstrained content size to a
 * WidgetContentDimensions, alongside context menu, badge, blur and accessibility support.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import app.ui.AccessibilityFocus;
import app.ui.BadgeRenderer;
import app.ui.BitmapLoader;
import app.ui.DensityBitmapDrawable;
import app.ui.GradientShapeDrawable;
import app.ui.LayoutUtils;
import app.ui.MenuItemData;
import app.ui.MenuItemListener;
import app.ui.RippleBuilder;
import app.ui.TypedWidget;
import app.ui.WeightedWidget;
import app.ui.ViewStateCallback;
import app.ui.WidgetContentDimensions;

/**
 * Registers itself as both the context menu creator and the click listener for the items it adds,
 * so the menu id scheme in onCreateContextMenu and onMenuItemClick must stay in step.
 */
public class KonyButton extends AppCompatButton implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, ViewStateCallback, WeightedWidget, TypedWidget
{

	/**
	 * Kept so initView can create the wrapper layout with the same context.
	 */
	private Context context;

	/**
	 * When set, applySkins copies image into unfocusedDrawable and focusImage into
	 * focusedDrawable, so images win over skin backgrounds.
	 */
	private Drawable image = null;
	private Drawable focusImage = null;

	/**
	 * Each skin is paired with a drawable field below; the setters fill both, and applySkins reads
	 * them.
	 */
	private Skin focusSkin = null;
	private Skin offFocusSkin = null;
	private Skin pressSkin = null;
	private Skin disabledSkin = null;

	/**
	 * Four entries, filled by setMargins and applied to the wrapper's params rather than the
	 * button's.
	 */
	private int[] margins = new int[]{0, 0, 0, 0};
	/**
	 * Holds the raw padding values as percentages; setIndex converts them into pixels in padding,
	 * which applySkins then uses.
	 */
	private Rect percentPadding = null;
	private Rect padding = null;

	/**
	 * Last decoded bitmap owned by this view; it is recycled before a new image replaces it.
	 */
	private Bitmap bitmap = null;
	/**
	 * layoutParams places the wrapper in its parent, while viewParams places the button inside the
	 * wrapper.
	 */
	private LinearLayout.LayoutParams layoutParams = null;
	private LinearLayout.LayoutParams viewParams = null;
	private LinearLayout wrapper = null;

	private Drawable focusedDrawable = null;
	private Drawable unfocusedDrawable = null;
	private Drawable disabledDrawable = null;
	private Drawable pressedDrawable = null;
	private StateListDrawable stateDrawable;
	/**
	 * Also reused to hold the tint list when any skin has a tint.
	 */
	private ColorStateList textColorStates;
	/**
	 * The theme background captured in initView, before any skin replaces it; skins that ask for
	 * the default background and the padding fallback both refer to it.
	 */
	private Drawable defaultBackground;

	/**
	 * When true, onMeasure sets height from the measured width and the image's short to long side
	 * ratio.
	 */
	private boolean sizeFromImage;
	private int imageLongSide;
	private int imageShortSide;

	/**
	 * A negated attribute matches only when the state is absent, so this set matches any state
	 * without enabled.
	 */
	private static final int[] DISABLED_STATE_SET = new int[] {-android.R.attr.state_enabled };

	private BlurOverlay blurLayer = null;
	private WidgetContentDimensions contentDimensions = null;
	/**
	 * Set while measuring with an exact width, so onMeasure knows to run a final measure with the
	 * original specs.
	 */
	private boolean exactWidthMeasured = false;
	boolean attached = false;
	/**
	 * -1 means no override; any other value is reapplied after each skin change in applySkinState.
	 */
	private int fontColorOverride = -1;
	private Vector<MenuItemData> menuItems = null;
	private MenuItemListener menuListener = null;

	private boolean hasBadge = false;
	private BadgeRenderer badge = null;
	/**
	 * Only stored by setEnabled2 and returned by isActive.
	 */
	private boolean inPixels = false;
	public boolean accessibilityEnabled = false;
	/**
	 * Last width given to setIndex, reused by reset.
	 */
	private int parentWidth;

	/**
	 * Must run before any skin setter, since it records the original background that the setters
	 * and applySkins compare and fall back to.
	 */
	private void initView()
	{
		defaultBackground = this.getBackground();
		this.unfocusedDrawable = defaultBackground;
		wrapper = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setOnCreateContextMenuListener(this);
		if (KonyMain.sdkVersion > 14) {
			this.setDrawingCacheEnabled(true);
		}
	}

	/**
	 * Pressed takes priority over focused; a pressed view without a press skin uses the focus
	 * skin, a focused view without a focus skin keeps its current look, and an unfocused view uses
	 * the off-focus skin or the default style.
	 */
	private void applySkinState() {
		if (this.isPressed()) {
			if (pressSkin != null)
			{
				pressSkin.applyTo(this);
			}
			else if (focusSkin != null)
			{
				focusSkin.applyTo(this);
			}
		}
		else if (this.isFocused())
		{
			if (focusSkin != null)
			{
				focusSkin.applyTo(this);
			}
		}
		else
		{
			if(offFocusSkin != null)
			{
				offFocusSkin.applyTo(this);
			}
			else
			{
				com.solvavo.api.ui.Skin.applyDefault(this, false);
			}
		}
		// Applied last so an explicit font color beats the color of whichever skin was just
		// applied.
		if (fontColorOverride != -1) {
			this.setTextColor(fontColorOverride);
		}
	}


	public KonyButton(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public KonyButton(Context context, int defStyle) {
		super(context, null, defStyle);
		this.context = context;
		initView();
	}
	
	/**
	 * Recycling frees pixel memory at once; the field is nulled so the recycled bitmap is not
	 * recycled twice.
	 */
	private void recycleBitmap()
	{
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap  = null;
		}
	}
	
	/**
	 * Only records the skin and its drawable; nothing is visible until applySkins runs. A null
	 * skin clears the focused drawable entirely.
	 */
	public void setFocusSkin(com.solvavo.api.ui.Skin onfocusskin) 
	{		
		focusSkin = onfocusskin;
		if (onfocusskin != null)
		{

			focusedDrawable = onfocusskin.getBackgroundDrawable(true);
			// A skin with no background of its own but marked to use the default maps to the theme
			// background, which applySkins later recognises by identity.
			if (focusedDrawable == null && onfocusskin.usesDefaultBackground())
			{
				focusedDrawable = defaultBackground;
			}
		}
		else
		{
			focusedDrawable = null;
		}
	}


	public void setOffFocusSkin(com.solvavo.api.ui.Skin offfocusskin) 
	{
		offFocusSkin = offfocusskin;
		if (offfocusskin != null)
		{
			unfocusedDrawable = offfocusskin.getBackgroundDrawable(true);
			if (unfocusedDrawable == null && offfocusskin.usesDefaultBackground())
			{
				unfocusedDrawable = defaultBackground;
			}
		}
		else
		{
			// Unlike the focus and press setters, a null off-focus skin falls back to the theme
			// background so the button never loses its normal background.
			unfocusedDrawable = defaultBackground;
		}
	}

	public void setPressSkin(com.solvavo.api.ui.Skin onpressskin) 
	{
		pressSkin = onpressskin;
		if (onpressskin != null)
		{
			pressedDrawable = onpressskin.getBackgroundDrawable(true);
			if (pressedDrawable == null && onpressskin.usesDefaultBackground())
			{
				pressedDrawable = defaultBackground;
			}
		}
		else
		{
			pressedDrawable = null;
		}
	}

	/**
	 * Has no default background fallback, so a skin without a background leaves disabledDrawable
	 * null and the disabled state falls back to unfocusedDrawable in applySkins.
	 */
	public void setDisabledSkin(com.solvavo.api.ui.Skin disabledskin) 
	{
		disabledSkin = disabledskin;
		if (disabledskin != null)
		{
			disabledDrawable = disabledskin.getBackgroundDrawable(true);
		}
		else
		{
			disabledDrawable = null;
		}
	}

	public void setUnfocusedDrawable(Drawable d)
	{
		unfocusedDrawable = d;
	}


	/**
	 * Expects at least four entries; they are copied so later changes to the caller's array do not
	 * leak in.
	 */
	public void setMargins(int[] margin) 
	{
		for (int i = 0; i < 4; ++i)
		{
			margins[i] = margin[i];
		}
		LayoutUtils.applyMargins(margins, wrapper, layoutParams);
	}

	/**
	 * Takes four values in left, top, right, bottom order. Until setIndex runs, padding holds the
	 * raw values and applySkins uses them as pixels.
	 */
	public void setPaddings(int[] bPadding)
	{
		percentPadding = new Rect();
		percentPadding.left = bPadding[0];
		percentPadding.top = bPadding[1];
		percentPadding.right = bPadding[2];
		percentPadding.bottom = bPadding[3];

		padding = new Rect();
		padding.left = bPadding[0];
		padding.top = bPadding[1];
		padding.right = bPadding[2];
		padding.bottom = bPadding[3];
	}

	/**
	 * With focus the underline is decided by offFocusSkin, without focus by focusSkin.
	 */
	public void applyText(String text)
	{
		if (this.hasFocus())
		{
			applyTextWithSkin(text, offFocusSkin);
		}
		else
		{
			applyTextWithSkin(text, focusSkin);
		}
	}

	public void applyTextWithSkin(String text, com.solvavo.api.ui.Skin ks)
	{
		if (ks != null && ks.isUnderlined())
		{
			SpannableString sText = new SpannableString(text);
			// The underline spans the whole text, from 0 to its length.
			sText.setSpan(new UnderlineSpan(), 0, sText.length(), 0);			
			super.setText(sText);
		}
		else
		{
			super.setText(text);
		}		
	}

	/**
	 * Runs on every pressed, focused or enabled change, so the per-state skin is reapplied as the
	 * state moves.
	 */
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		this.applySkinState();
	}

	/**
	 * Padding comes from setPaddings or setIndex when present, else from the theme background,
	 * else 12, 8, 12 and 12 dp for left, top, right and bottom. Each call rebuilds the background
	 * and color lists from the current fields, so it is safe to call again after any setter.
	 */
	public void applySkins()
	{
		Rect paddingRect = new Rect();
		if (padding == null)
		{
			if (defaultBackground != null)
			{
				defaultBackground.getPadding(paddingRect);
			}
			else
			{
				paddingRect.left = com.solvavo.api.ui.Skin.dpToPx(12);
				paddingRect.top = com.solvavo.api.ui.Skin.dpToPx(8);
				paddingRect.right = com.solvavo.api.ui.Skin.dpToPx(12);
				paddingRect.bottom = com.solvavo.api.ui.Skin.dpToPx(12);
			}
		}
		else
		{
			paddingRect.left = padding.left;
			paddingRect.right = padding.right;
			paddingRect.top = padding.top;
			paddingRect.bottom = padding.bottom;
		}
		Drawable drawable = null;

		// A ripple that builds a drawable takes over completely: the method returns before the
		// state list, text colors and tint are set.
		if(rippleBackground != null )
			drawable = this.rippleBackground.build();

		if(null != drawable){
			this.setBackgroundDrawable(drawable);
			this.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
			return;
		}
		if (focusImage != null)
		{
			focusedDrawable = focusImage;
		}
		if (image != null) 
		{
			unfocusedDrawable = image;
		}
		// Gradient shapes take padding as an inset inside the drawable rather than as view
		// padding.
		if (unfocusedDrawable instanceof GradientShapeDrawable)
		{
			((GradientShapeDrawable)unfocusedDrawable).setInsetPadding(paddingRect);
		}

		/*
		 * State drawables that only repeat the default background are dropped
		 */
		if (unfocusedDrawable == defaultBackground && focusedDrawable == defaultBackground && pressedDrawable == defaultBackground)
		{
			// If every state would show the theme background, no state list is needed.
			this.focusedDrawable = null;
			this.pressedDrawable = null;
		}

		// With focused and pressed both on the theme background, pressed is dropped; the state
		// list then uses focusedDrawable for pressed states, which is the same drawable.
		if (focusedDrawable == defaultBackground && pressedDrawable == defaultBackground)
		{
			this.pressedDrawable = null;
		}

		// With no focused, pressed or disabled drawable there is only one look, so the plain
		// background is set. Clearing it first matters because View skips setting the same
		// drawable instance again.
		if (focusedDrawable == null && pressedDrawable == null && this.disabledDrawable == null)
		{
			/* No state-based skins, so no need to create a state list */
			this.setBackgroundDrawable(null);
			this.setBackgroundDrawable(unfocusedDrawable);

			// The gradient shape reports its own padding back into paddingRect, which then becomes
			// the view padding.
			if (unfocusedDrawable instanceof GradientShapeDrawable) {
				((GradientShapeDrawable) unfocusedDrawable).getPadding(paddingRect);
			}

			this.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);

		}
		else
		{
			// Each state drawable that is a gradient shape gets the same inset so the content does
			// not shift between states.
			if (focusedDrawable instanceof GradientShapeDrawable)
			{
				((GradientShapeDrawable)focusedDrawable).setInsetPadding(paddingRect);
			}
			if (pressedDrawable instanceof GradientShapeDrawable)
			{
				((GradientShapeDrawable)pressedDrawable).setInsetPadding(paddingRect);			
			}

			if (disabledDrawable instanceof GradientShapeDrawable)
			{
				((GradientShapeDrawable)disabledDrawable).setInsetPadding(paddingRect);
			}	

			//state based skins exist, so we need to create a state list
			stateDrawable= new StateListDrawable();
			// A StateListDrawable uses the first state set that matches, so the specific sets are
			// added before ENABLED_STATE_SET. For example, an enabled view that is pressed but not
			// focused skips the first two sets and matches PRESSED_ENABLED_STATE_SET, and a
			// missing pressed drawable falls back to focusedDrawable.
			stateDrawable.addState(PRESSED_ENABLED_FOCUSED_STATE_SET, (pressedDrawable != null) ? pressedDrawable: focusedDrawable);
			stateDrawable.addState(FOCUSED_STATE_SET, focusedDrawable);
			stateDrawable.addState(PRESSED_ENABLED_STATE_SET, (pressedDrawable != null) ? pressedDrawable: focusedDrawable);
			stateDrawable.addState(ENABLED_STATE_SET, unfocusedDrawable);
			stateDrawable.addState(DISABLED_STATE_SET, (disabledDrawable != null) ? disabledDrawable: unfocusedDrawable);
			this.setBackgroundDrawable(stateDrawable);
			((DrawableContainer.DrawableContainerState) stateDrawable.getConstantState()).setConstantSize(true);
			// When any gradient shape is used, its inset carries the padding and view padding is
			// not set here.
			if (!(unfocusedDrawable instanceof GradientShapeDrawable) &&
					!(focusedDrawable instanceof GradientShapeDrawable) &&
					!(pressedDrawable instanceof GradientShapeDrawable) &&
					!(disabledDrawable instanceof GradientShapeDrawable))
			{
				/*
				 * No gradient shape drawables used for skinning,
				 * so the padding is set on the view directly
				 */
				this.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
			}

		}


		// The color array below must follow this order, since ColorStateList also uses the first
		// matching set.
		int[][] states = new int[][] { 
				PRESSED_ENABLED_FOCUSED_STATE_SET, 
				FOCUSED_STATE_SET, 
				PRESSED_ENABLED_STATE_SET, 
				DISABLED_STATE_SET, 
				ENABLED_STATE_SET};
		int normal, focus, pressed, disabled;
		// Missing skins cascade: no focus skin uses the normal color, no press skin uses the focus
		// color. For example, with only an off-focus skin, pressed, focused and normal all show
		// that skin's color, while disabled shows gray.
		normal = offFocusSkin != null ? offFocusSkin.getFontColor() : Color.BLACK;
		focus = focusSkin != null ? focusSkin.getFontColor(): normal;
		pressed = pressSkin != null ? pressSkin.getFontColor() : focus;
		disabled = disabledSkin != null ? disabledSkin.getFontColor() : Color.GRAY;

		int[] colors = new int[] { pressed, focus, pressed, disabled, normal};
		textColorStates = new ColorStateList(states, colors);
		this.setTextColor(textColorStates);
		// A tint list is built only when at least one skin has a tint with a nonzero color; states
		// whose skin is missing get 0 in the list.
		if ((offFocusSkin != null &&  offFocusSkin.hasTint() && offFocusSkin.getTintColor() != 0) ||
				(focusSkin != null &&  focusSkin.hasTint() && focusSkin.getTintColor() != 0) ||
				(pressSkin != null &&  pressSkin.hasTint() && pressSkin.getTintColor() != 0) ||
				(disabledSkin != null &&  disabledSkin.hasTint() && disabledSkin.getTintColor() != 0))
		{
			int nc = 0, fc = 0, pc=0, dc=0;
			if (offFocusSkin != null) { nc = offFocusSkin.getTintColor();} 
			if (focusSkin != null) {fc=focusSkin.getTintColor();}
			if (pressSkin != null) {pc = pressSkin.getTintColor();}
			if (disabledSkin != null) {dc = disabledSkin.getTintColor();}

			int[] tintColors = new int[] { pc, fc, pc, dc, nc};
			textColorStates = new ColorStateList(states, tintColors);
			ViewCompat.setBackgroundTintList(this, textColorStates);
			
			// The tint mode follows the off-focus skin alone, defaulting to SRC_OVER.
			android.graphics.PorterDuff.Mode backgroundTintMode = (offFocusSkin != null) ? offFocusSkin.getTintMode() : android.graphics.PorterDuff.Mode.SRC_OVER;
			ViewCompat.setBackgroundTintMode(this, backgroundTintMode);
		}
		// Applies the skin for the current state after the color lists are set.
		applySkinState();
	}

	/**
	 * Decodes on the calling thread; the options filled during decoding supply the image size. A
	 * failed decode returns after the old bitmap is recycled. It does not call applySkins itself.
	 */
	public void setImageUri(Uri uri)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap pic = BitmapLoader.decodeUri(uri,options);
		recycleBitmap();
		if (pic == null)
			return;
		bitmap = pic;
		focusImage = image = (Drawable) new DensityBitmapDrawable(bitmap);		
		// Long and short sides are taken regardless of orientation, so a 400x800 image and an
		// 800x400 image give the same ratio.
		if (options.outWidth > options.outHeight)
		{
			imageLongSide = options.outWidth;
			imageShortSide = options.outHeight;
		}
		else
		{
			imageLongSide = options.outHeight;
			imageShortSide = options.outWidth;
		}
		if (imageLongSide > 0)
		{
			sizeFromImage = true;
		}
		
	}

	/**
	 * Runs the normal measure, then optionally replaces the height from the image ratio, then
	 * optionally measures again without limits to learn the content size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int tmpWidthSpec = widthMeasureSpec;
		int tmpHeightSpec = heightMeasureSpec;
		super.onMeasure(tmpWidthSpec, tmpHeightSpec);

		if (sizeFromImage)
		{
			// Height is width times short side over long side. For example, width 300 with an
			// 800x400 image gives 300 * 400 / 800 = 150. The result never exceeds the width.
			int imageRatio =  this.getMeasuredWidth() * imageShortSide / imageLongSide;			
			this.setMeasuredDimension(this.getMeasuredWidth(), imageRatio);
		}

		// The unconstrained pass below only feeds contentDimensions; the view's own measured size
		// is put back afterwards.
		if (KonyMain.isAutoHeightEnabled && KonyMain.isAutoHeightSupportedByOS)
		{
			int origWidth =  this.getMeasuredWidth();
			int origHeight = this.getMeasuredHeight();
			float maxLines = this.getLineCount();

			if (MeasureSpec.getMode(tmpWidthSpec) == MeasureSpec.EXACTLY)
			{
				exactWidthMeasured = true;
			}

			// The sizes are kept but the modes become UNSPECIFIED, so the text lays out at its
			// natural size.
			tmpWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(tmpWidthSpec), MeasureSpec.UNSPECIFIED);
			tmpHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(tmpHeightSpec), MeasureSpec.UNSPECIFIED);
			super.onMeasure(tmpWidthSpec, tmpHeightSpec);

			int newHeight = this.getMeasuredHeight();
			int newWidth = this.getMeasuredWidth();

			// For multi-line text under an exact width, the width is kept and the height is
			// rebuilt from the line count. For example, 3 lines, an unconstrained height of 60 and
			// a line height of 20 give lineSpacing 2 * (60 - 20) = 80 and a height of 60 * 3 - 80
			// = 100.
			if (origWidth != 0 && maxLines > 1 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY)
			{
				newWidth = origWidth;
				// we need to limit view to show only maxLine no of lines we need to account for line spacings also
				int lineSpacing = ((int)maxLines - 1) * (newHeight - this.getLineHeight());
				newHeight = (int)this.getMeasuredHeight() * (int)maxLines - lineSpacing;
			}

			Rect tmpPadding = new Rect();
			if (defaultBackground != null)
			{
				defaultBackground.getPadding(tmpPadding);
			}
						
			// Without explicit padding, the reported height includes the theme background's top
			// and bottom padding, or 24 when there is no background.
			if (contentDimensions != null)
			{
				int extraPadding = 0;
				if (padding == null) {
					if (defaultBackground != null) {
						defaultBackground.getPadding(tmpPadding);
						extraPadding = tmpPadding.top + tmpPadding.bottom;
					} else {
						extraPadding = 24;
					}
				}
				contentDimensions.setContentDimensions(newWidth,newHeight + extraPadding);
			}
			// Restores the size from the normal pass so the layout is not changed by the
			// unconstrained measure.
			this.setMeasuredDimension(origWidth, origHeight);
			if (exactWidthMeasured)
			{
				exactWidthMeasured = false;
				// A final measure with the original exact specs leaves the view's state matching
				// them rather than the unspecified pass.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
			}		
		}
	}


	/**
	 * Loads through the skin loader and turns off image-based height; the image appears only after
	 * the next applySkins.
	 */
	public void setImageFile(String fname)
	{
		if (fname != null)
			image = (Drawable) com.solvavo.api.ui.Skin.loadDrawable(fname);
		else		
			image = null;
		sizeFromImage = false;
	}		


	/**
	 * Decoding runs in the background and the result is applied on the main thread by
	 * onPostExecute, which also calls applySkins. The task closes the stream.
	 */
	public void setImageStream(InputStream stream)
	{
		if (stream == null)
			return;
		recycleBitmap();
		BitmapLoadTask task = new BitmapLoadTask();
		task.execute(stream);
	}

	class BitmapLoadTask extends AsyncTask<InputStream, Integer, Bitmap>
	{
		/**
		 * Filled with the image size during decoding and read later by storeBitmap in applyBitmap.
		 */
		BitmapFactory.Options options = new BitmapFactory.Options();

		protected Bitmap decodeStreams(InputStream... streams)
		{
			InputStream inStream = null;
			if (streams[0] == null)
			{
				return null;
			}
			Bitmap bitmap = null;
			inStream = streams[0];
			if (inStream != null)
			{
				bitmap = BitmapFactory.decodeStream(inStream, null, options);
				try
				{
					inStream.close();
				} catch (IOException ex)
				{
					// A failure to close is only logged, and the decoded bitmap is still returned.
					KonyApplication.getLogger().log(0, "KonyButton", "" + ex.getMessage());
				}
			}
			return bitmap;
		}

		protected void applyBitmap(Bitmap bm)
		{
			recycleBitmap();
			if (bm == null)
				return;
			storeBitmap(options, bm);

			applySkins();
		}

		@Override
		protected Bitmap doInBackground(InputStream... params)
		{
			return decodeStreams(params);
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			applyBitmap(result);
		}
	}

	/**
	 * Decodes on the calling thread and needs a non-null buffer. The image appears only after the
	 * next applySkins.
	 */
	public void setImageBytes(byte[] buffer)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
		recycleBitmap();
		if (bm == null)
			return;
		storeBitmap(options, bm);


		bitmap = bm;
	}
	
	/**
	 * Re-encodes the bitmap as JPEG at quality 100 and decodes that copy, so the stored bitmap is
	 * a separate object from the caller's. JPEG drops any transparency. The bitmap passed in must
	 * not be null.
	 */
	public void setImageBitmap(Bitmap bm){
		recycleBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] buffer = stream.toByteArray();
		if(buffer!=null && buffer.length>0){
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
			if(bmp!=null){
				storeBitmap(options, bmp);
				bitmap = bmp;
			}
		}
	}

	/**
	 * The same drawable serves both the focused and unfocused image, and a long side above zero
	 * turns on image-based height in onMeasure.
	 */
	public void storeBitmap(BitmapFactory.Options options, Bitmap bm)
	{
		focusImage = image = (Drawable) new DensityBitmapDrawable(bm);
		if (options.outWidth > options.outHeight)
		{
			imageLongSide = options.outWidth;
			imageShortSide = options.outHeight;
		}
		else
		{
			imageLongSide = options.outHeight;
			imageShortSide = options.outWidth;
		}
		if (imageLongSide > 0)
		{
			sizeFromImage = true;
		}
	}

	public void setFocusImageFile(String fname)
	{
		if (fname != null)
			focusImage = (Drawable) com.solvavo.api.ui.Skin.loadDrawable(fname);
		else
			focusImage = null;
	}

	/**
	 * With attr -1, value 0 means visible and anything else means gone; otherwise value is used
	 * directly as the visibility. The wrapper always receives the raw value.
	 */
	public void setVisibleRetainingSpace(int attr, int value)
	{
		if (attr == -1)
		{
			this.setVisibility((value == 0) ? VISIBLE : GONE );
		}
		else
		{
			this.setVisibility(value);
		}
		wrapper.setVisibility(value);
	}

	@Override
	public void setWeight(float weight) {
		// Width 0 with a weight lets the parent LinearLayout share its leftover space by weight.
		layoutParams.width = 0;
		layoutParams.weight = weight;

	}
	public void setFillWidth(boolean value) {
		viewParams.width = value ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.width = value ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;

	}

	public void setFillHeight(boolean value) {
		viewParams.height = value ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	public void setAlignment(int value) {
		layoutParams.gravity = value;
		wrapper.setGravity(value);
		// Tagging the wrapper with the button lets code holding only the wrapper reach the widget.
		wrapper.setTag(this);
	}

	public void setTextGravity(int value) {
		this.setGravity(value);
	}	

	/**
	 * Pushes the current wrapper params to the wrapper and rebuilds the skins.
	 */
	public void refreshLayout()
	{
		wrapper.setLayoutParams(layoutParams);	
		applySkins();
	}
	
	public void addToWrapper()
	{
		// The attached flag ensures the button is added to its wrapper only once.
		if (!attached)
		{
			wrapper.addView(this, viewParams);
			wrapper.setLayoutParams(layoutParams);
			applySkins();
			attached = true;
		}
	}
	
	public View getWrapper()
	{
		return wrapper;
	}

	public void setFontColorSkin(Skin s)
	{
		// The override sticks: applySkinState reapplies it after every state change.
		fontColorOverride = s.getFontColor();		 
		this.setTextColor(s.getFontColor());
	}

	/**
	 * Clears each drawable's callback before releasing it so the drawables keep no reference to
	 * this view, then detaches listeners and any blur overlay.
	 */
	public void release() {
		if (stateDrawable != null) {
			stateDrawable.setCallback(null);
		}
		stateDrawable = null;
		if (unfocusedDrawable != null) {
			unfocusedDrawable.setCallback(null);
		}
		Skin.releaseDrawable(unfocusedDrawable);
		if (image != null) {
			image.setCallback(null);
		}
		Skin.releaseDrawable(image);
		if (focusedDrawable != null) {
			focusedDrawable.setCallback(null);
		}
		Skin.releaseDrawable(focusedDrawable);
		if (focusImage != null) {
			focusImage.setCallback(null);
		}
		Skin.releaseDrawable(focusImage);
		if (disabledDrawable != null) {
			disabledDrawable.setCallback(null);
		}
		Skin.releaseDrawable(disabledDrawable);
		if (defaultBackground != null) {
			defaultBackground.setCallback(null);
		}
		Skin.releaseDrawable(defaultBackground);
		this.setBackgroundDrawable(null);
		this.setOnCreateContextMenuListener(null);
		this.setOnClickListener(null);
		this.clearBlur();
	}

	private Handler handler = null;
	@Override
	public boolean post(Runnable pRun) {
		// On API 24 and above, a runnable posted while detached goes to a handler on the main
		// looper; each such call replaces the stored handler.
		if (android.os.Build.VERSION.SDK_INT>=24) {
			if (pRun != null && !this.isAttachedToWindow()) {
				return (handler = new Handler(Looper.getMainLooper())).post(pRun);
			}
			else {
				return super.post(pRun);
			}
		}
		return super.post(pRun);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Drawn after the text so the badge sits on top.
		if (hasBadge)
		{
			// The badge is placed in the parent's coordinates (getRight, getTop).
			canvas.save();
			canvas.translate(-getLeft(), -getTop());
			badge.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Clickable, focusable and enabled are switched together, so a disabled button also cannot
	 * take focus.
	 */
	public void setEnabledState(boolean state) {
		this.setClickable(state);
		this.setFocusable(state);
		this.setEnabled(state);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{

		// Clearing first keeps items from piling up when the menu is built again.
		menu.clear();
		if (menuItems != null)
		{
			for (MenuItemData konymenu:menuItems)
				{
					if(!konymenu.isVisible())
						continue;
					// The menu id is the hash of the item's id string; onMenuItemClick matches on
					// the same hash, taking the first item in vector order when two hashes are
					// equal.
					MenuItem item = menu.add(0,konymenu.getId().hashCode(), 0, konymenu.getTitle());
					item.setOnMenuItemClickListener(this);
				}
		}		
	}

	public void setMenuItems(Vector<MenuItemData> kmenuitems)
	{
		// Keeps a reference to the caller's vector, so later changes to it show up the next time
		// the menu opens.
		menuItems = kmenuitems;
		this.setOnCreateContextMenuListener(this);		
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{		
		MenuItemData menuitem = null;
		// Returns false, leaving the click unhandled, when there is no listener or no item list.
		if (menuListener == null || menuItems == null)
			return false;
		for (MenuItemData kitem:menuItems)
		{
			menuitem = kitem;
			if (item.getItemId() == menuitem.getId().hashCode())
			{
				menuListener.onMenuItemSelected(menuitem);
				return true;
			}
		}
		return false;
	}

	public void setMenuListener(MenuItemListener menulistener)
	{
		menuListener = menulistener;
	}

	/**
	 * Re-derives the unfocused, focused and pressed drawables from the stored skins, discarding
	 * any drawable set through setUnfocusedDrawable; disabledDrawable is left as is.
	 */
	public void resetSkins() 
	{
		this.setOffFocusSkin(offFocusSkin);
		this.setFocusSkin(focusSkin);
		this.setPressSkin(pressSkin);
		this.applySkins();
	}


	public void setBadge(String text, Skin badgeSkin) {

		// Blank or whitespace-only text hides the badge but keeps the renderer for reuse.
		if(text != null && text.trim().length()>0)
		{
			if(badge == null)
				badge = new BadgeRenderer(this);
			badge.setText(text);
			if(badgeSkin != null)
				badge.setSkin(badgeSkin);
			hasBadge = true;
		}
		else
		{
			if(badge != null)
				badge.setText("");
			hasBadge = false;
		}
		// postInvalidate schedules a redraw and can be called from any thread.
		this.postInvalidate();

	}
	
	public void setAccessibilityHint(String accText){
			// On API 16 and above a null hint removes the button from accessibility; below 16 it
			// only clears the description.
			if (KonyMain.sdkVersion > 3) {
				if (accText != null) {
					KonyButton.this.setContentDescription(accText);
					if (KonyMain.sdkVersion >= 16)
						this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				} else {
					if (KonyMain.sdkVersion >= 16)
						this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					else
						this.setContentDescription("");
				}
			}
	}
	
	
	@Override
	public void setHeight(int h){
		// Only the wrapper's height changes, not the button's own height.
		layoutParams.height = h;
	}
	
	@Override
	public void setWidth(int w){
		layoutParams.width = w;
		super.setWidth(w);
	}
	
	@Override
	public void setEnabled2(boolean bEnable2) {
		this.inPixels = bEnable2;
		
	}
	
	@Override
	public boolean isActive() {
		return inPixels;
		
	}
	
	/**
	 * Converts percent padding into pixels of the given width, truncated by integer division. For
	 * example, width 400 and left 5 give 5 * 400 / 100 = 20. It only takes effect after
	 * setPaddings, and the skins are rebuilt in every case.
	 */
	@Override
	public void setIndex(int width) {
		parentWidth = width;
		if (percentPadding != null && padding != null) {
			int left = percentPadding.left;
			int top = percentPadding.top;
			int right = percentPadding.right;
			int bottom = percentPadding.bottom;
			
			padding.left = left * width / 100;
			padding.top = top * width / 100;
			padding.right = right * width / 100;
			padding.bottom = bottom * width / 100;
		}
		applySkins();
	}
	
	@Override
	public void reset() {
		// Recomputes padding and skins with the last width passed to setIndex.
		setIndex(parentWidth);
	}

	private RippleBuilder rippleBackground;
	public void setRippleBackground(RippleBuilder rippleBkgnd){
		this.rippleBackground = rippleBkgnd;
	}

	/*The following lines are specifically for the setBlur API*/

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		// Keeps the blur overlay aligned with the button's new bounds after each layout.
		super.onLayout(changed, left, top, right, bottom);
		if(blurLayer != null)
			blurLayer.layoutOverlay(left, top, right, bottom);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Runs after the content is drawn on every frame so the overlay starts fresh on the next
		// one.
		if (blurLayer != null)
			blurLayer.resetDrawState();	
	}

	/**
	 * Reuses one overlay across calls; layerNum is truncated to an int.
	 */
	public void setBlur(float blurRadius,float layerNum) {
		if (blurLayer==null)
			blurLayer = new BlurOverlay();
		blurLayer.attachBlur(this, blurRadius,(int)layerNum);

	}
	/**
	 * Detaches and drops the overlay so a later setBlur creates a new one; release also calls it.
	 */
	public void clearBlur() {
		if (blurLayer!=null){
			blurLayer.detachBlur();
			blurLayer=null;
		}
	}
	@Override
	public String getWidgetType() {
		return "KonyButton";
	}

	public void setContentDimensions(WidgetContentDimensions konyWidgetContentDimensions) {
		contentDimensions = konyWidgetContentDimensions;
	}

	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event)
	{
	
		super.onPopulateAccessibilityEvent(event);
	
    	// Outside touch mode, this button is recorded in a shared static as the last view that
    	// produced an accessibility event.
    	if( !AccessibilityFocus.isInTouchMode)
    	{
    		AccessibilityFocus.lastFocusedView  = this;
    	}
	}
	
	
   @Override
   public boolean performAccessibilityAction (int action, Bundle arguments)
   {  
	   
		// In touch mode, accessibility actions are refused with false unless
		// setAccessibilityEnabled turned them on.
		if (!AccessibilityFocus.isInTouchMode)
			return super.performAccessibilityAction(action, arguments);
		else{
				if (accessibilityEnabled)	 
			   		return super.performAccessibilityAction(action, arguments);
			   return false;
		}
   }
	
	public void setAccessibilityEnabled(boolean accesibilityEnabled) {		
		this.accessibilityEnabled = accesibilityEnabled;		
	}
}

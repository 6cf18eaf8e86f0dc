/*
 * Builds a single-choice list in which each RadioItem passed to addItem gets its own RadioButton,
 * is kept in items, and is set as that button's tag so listeners and getSelectedItem can map views
 * back to keys. Two Skins style the buttons: checkListener swaps between the selected and
 * unselected looks as checks change, and updateFocusState restyles the buttons when focus changes.
 * Button padding is built from the button's own padding, the widest skin border and per-edge extra
 * padding, and setIndex can later recompute it as percentages of a width. The group sits inside a
 * LinearLayout container whose params carry weight, alignment and size, and attachToContainer
 * joins the two once.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

import app.ui.AutomationUtil;
import app.ui.LayoutUtils;
import app.ui.SectionListener;
import app.ui.TypedWidget;
import app.ui.ViewStateCallback;
import app.ui.WeightedWidget;

public class RadioGroupWidget extends RadioGroup implements ViewStateCallback, WeightedWidget, TypedWidget {

    /**
     * Pairs a lookup key with its shown text. button is filled in only by addItem, so it stays
     * null for an item that was never added, and background holds the drawable that the unselected
     * look restores.
     */
    public class RadioItem {
        public String key;
        public String display;
        public String accessibilityText = "";
        android.graphics.drawable.Drawable background = null;

        RadioButton button;

        public RadioItem(String key, String display) {
            this.key = key;
            this.display = display;
        }

        public void setAccessibilityText(String string) {
            this.accessibilityText = string;
        }

        @Override
        public String toString() {
            return this.display.toString();
        }

        public RadioButton getButton() {
            return this.button;
        }
    }

    private Context context;
    private LinearLayout container;
    /**
     * Mirrors the last value given to setOrientation; addItem reads 0 here as horizontal when
     * deciding how wide each button is.
     */
    private int orientation;
    /**
     * Last width passed to setIndex, kept so that reset can recompute padding from it.
     */
    private int parentWidth;

    /**
     * containerParams size the outer container, and groupParams size this group inside that
     * container once attachToContainer runs.
     */
    private LinearLayout.LayoutParams containerParams = null;
    private LinearLayout.LayoutParams groupParams = null;

    /**
     * Stays -1 until the first addItem caches the widest skin border. Later skin changes do not
     * update it, and setButtonPadding works from a freshly computed value without storing it here.
     */
    private int maxBorderWidth;

    private boolean matchWidth;
    ArrayList<RadioItem> items;

    private Skin unselectedStyle = null;
    private Skin selectedStyle = null;

    private android.graphics.drawable.Drawable selectedBackground = null;
    private android.graphics.drawable.Drawable checkedDrawable;
    private android.graphics.drawable.Drawable uncheckedDrawable;

    private int[] margins = new int[]{0, 0, 0, 0};
    /**
     * paddings and basePadding hold four edges in left, top, right, bottom order, the order used
     * by updatePadding, setIndex and setPadding.
     */
    private int[] paddings = new int[]{0, 0, 0, 0};
    private int[] basePadding = new int[]{0, 0, 0, 0};

    /**
     * Default padding of the most recently created RadioButton, copied in addItem and used as the
     * base for every item's padding.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    SectionListener touchListener;

    BlurOverlay blurEffect = null;

    public RadioGroupWidget(Context context) {
        super(context);
        maxBorderWidth = -1;
        this.context = context;
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        groupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        items = new ArrayList<>();
    }

    /**
     * Sets an item's padding to base padding plus border width plus extra padding on each edge.
     * For example, base 8, border 2 and extra 4 on the left give 14. A null item is ignored.
     */
    private void updatePadding(com.solvavo.api.ui.RadioGroupWidget.RadioItem item, int borderWidth) {
        if (item != null) {
            RadioButton button = item.button;

            int left = this.paddingLeft;
            int right = this.paddingRight;
            int top = this.paddingTop;
            int bottom = this.paddingBottom;

            // Remember the button's own padding for later percentage-based recalculation
            int[] startingPadding = this.basePadding;
            startingPadding[0] = left;
            startingPadding[2] = right;
            startingPadding[1] = top;
            startingPadding[3] = bottom;

            left += borderWidth + this.paddings[0];
            top += borderWidth + this.paddings[1];
            right += borderWidth + this.paddings[2];
            bottom += borderWidth + this.paddings[3];
            button.setPadding(left, top, right, bottom);
        }
    }

    /**
     * q must be non-null, since its background drawable is read at once and cached so that
     * applySelectedSkin can set it without asking the skin again.
     */
    public void setSelectedSkin(Skin q) {
        this.selectedStyle = q;
        this.selectedBackground = q.getBackgroundDrawable();
    }

    public void setUnselectedSkin(Skin ks) {
        this.unselectedStyle = ks;
    }

    /**
     * Copies the first four values of iArr, so it needs at least four, and then applies them to
     * the container rather than to this group.
     */
    public void setMargins(int[] iArr) {
        for (int i = 0; i < 4; i++) {
            this.margins[i] = iArr[i];
        }
        LayoutUtils.applyMargins(this.margins, container, this.containerParams);
    }

    /**
     * Stores extra per-edge padding and reapplies it to every existing button, using the border
     * width computed at this moment. Items added later pick it up in addItem.
     */
    public void setButtonPadding(int[] iArr) {
        for (int i = 0; i < 4; i++) {
            this.paddings[i] = iArr[i];
        }
        int size = this.items.size();
        if (size > 0) {
            int maxBorderWidth = getMaxBorderWidth();
            for (int i2 = 0; i2 < size; i2++) {
                updatePadding(this.items.get(i2), maxBorderWidth);
            }
        }
    }

    /**
     * Used when a button becomes checked or the group gains focus; with no selected skin, the view
     * keeps its current look.
     */
    public void applySelectedSkin(TextView focus) {
        if (this.selectedStyle != null) {
            this.selectedStyle.applyTo(focus);
            focus.setBackgroundDrawable(this.selectedBackground);
        }
    }

    /**
     * With no checked button the id is -1, which findViewById resolves to null, so null is
     * returned; otherwise the tag set in addItem is the item.
     */
    public RadioItem getSelectedItem() {
        View findViewById = findViewById(getCheckedRadioButtonId());
        return findViewById == null ? null : (RadioItem) findViewById.getTag();
    }

    /**
     * Restores the item's stored background rather than the skin's drawable, so backgrounds
     * refreshed in updateFocusState take effect here.
     */
    public void applyUnselectedSkin(TextView unfocus) {
        if (this.unselectedStyle != null) {
            this.unselectedStyle.applyTo(unfocus);
            RadioItem tag = (RadioItem) unfocus.getTag();
            if (tag != null) {
                unfocus.setBackgroundDrawable(tag.background);
            }
        }
    }

    /**
     * Takes the larger of the two skins' border widths, starting from 0, so missing skins or
     * negative widths yield 0. For example, unselected 2 and selected 3 give 3.
     */
    public int getMaxBorderWidth() {
        int maxBorder = 0;

        if (this.unselectedStyle != null) {
            int i = this.unselectedStyle.getBorderWidth();
            maxBorder = i < maxBorder ? maxBorder : i;
        }
        if (this.selectedStyle != null) {
            int activeBorderWidth = this.selectedStyle.getBorderWidth();
            maxBorder = activeBorderWidth < maxBorder ? maxBorder : activeBorderWidth;
        }
        return maxBorder;
    }

    /**
     * Skins should be set before the first add, because the border width is cached then.
     * setMatchParentWidth should also come before adding, because the width mode is read on each
     * call.
     */
    public void addItem(RadioItem radioItem) {
        if (this.maxBorderWidth == -1) {
            this.maxBorderWidth = getMaxBorderWidth();
        }
        this.items.add(radioItem);
        RadioButton radioButton = new RadioButton(this.context);
        radioItem.button = radioButton;
        radioButton.setText(radioItem.display);

        // Read from the fresh button before any padding is applied, so these hold the default
        // padding that updatePadding builds on.
        this.paddingLeft = radioItem.button.getPaddingLeft();
        this.paddingRight = radioItem.button.getPaddingRight();
        this.paddingBottom = radioItem.button.getPaddingBottom();
        this.paddingTop = radioItem.button.getPaddingTop();

        // A non-null text becomes the content description; the other branch only changes
        // accessibility importance, and only on API 16 and up.
        if (radioItem.accessibilityText != null) {
            radioItem.button.setContentDescription(radioItem.accessibilityText);
        } else if (KonyMain.apiLevel >= 16) {
            radioItem.button.setImportantForAccessibility(2);
        }
        if (this.unselectedStyle != null) {
            radioItem.background = this.unselectedStyle.getBackgroundDrawable();
        }
        // The tag links the button back to its item for checkListener, getSelectedItem and
        // applyUnselectedSkin.
        radioButton.setTag(radioItem);
        radioButton.setOnCheckedChangeListener(checkListener);
        // A custom state drawable is built only when at least one image has been set, and each
        // button gets its own copies.
        if (checkedDrawable != null || uncheckedDrawable != null) {
            radioButton.setButtonDrawable(buildButtonDrawable());
        }
        applyUnselectedSkin(radioButton);
        updatePadding(radioItem, maxBorderWidth);
        RadioButton button = radioItem.button;
        // With match width, horizontal buttons get zero width and equal weight so they split the
        // row evenly, while vertical ones fill the width. Otherwise each button wraps its content.
        if (this.matchWidth) {
            if (this.orientation == 0) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                addView(button, params);
            } else {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                addView(button, params);
            }
        } else {
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(button, params);
        }
    }

    /**
     * Recorded here because addItem chooses each button's layout from this value.
     */
    @Override
    public void setOrientation(int i) {
        this.orientation = i;
        super.setOrientation(i);
    }

    /**
     * Clears the views and the item list together so items and children stay in step.
     */
    public void removeAllItems() {
        removeAllViews();
        items.clear();
    }

    public void applyFocusState() {
        updateFocusState(isFocused());
    }

    /**
     * On losing focus, every item's background is reset from the unselected skin, and every button
     * except the checked one is restyled. On gaining focus, only the checked button is given the
     * selected skin.
     */
    public void updateFocusState(boolean isFocus) {
        if (!isFocus) {
            int size = this.items.size();
            for (int i = 0; i < size; i++) {
                com.solvavo.api.ui.RadioGroupWidget.RadioItem radioItem = this.items.get(i);
                if (radioItem != null) {
                    if (this.unselectedStyle != null) {
                        radioItem.background = this.unselectedStyle.getBackgroundDrawable();
                    } else {
                        radioItem.background = null;
                    }
                    com.solvavo.api.ui.RadioGroupWidget.RadioItem selectedItem = getSelectedItem();
                    if (selectedItem == null || selectedItem.button != radioItem.button) {
                        applyUnselectedSkin(radioItem.button);
                    }
                }
            }
            return;
        }
        com.solvavo.api.ui.RadioGroupWidget.RadioItem selectedItem2 = getSelectedItem();
        if (selectedItem2 != null) {
            applySelectedSkin(selectedItem2.button);
        }
    }

    /**
     * Null clears any check. Otherwise the first item whose key equals str is checked, which makes
     * the group uncheck the previous button and fires checkListener. An unknown key leaves the
     * selection unchanged.
     */
    public void setSelectedKey(String str) {
        RadioItem selectedItem = null;
        int i = 0;
        if (str == null) {
            if (getCheckedRadioButtonId() != -1) {
                clearCheck();
                return;
            }
            return;
        }
        while (true) {
            if (i >= this.items.size()) {
                break;
            }
            selectedItem = this.items.get(i);
            if (selectedItem.key.equals(str)) {
                selectedItem.button.setChecked(true);
                break;
            }
            i++;
        }
    }

    public void setItemsEnabled(boolean enable) {
        com.solvavo.api.ui.RadioGroupWidget.RadioItem radioItem = null;
        for (int i = 0; i < this.items.size(); i++) {
            radioItem = this.items.get(i);
            radioItem.button.setEnabled(enable);
        }
    }

    /**
     * Applies the visibility to both this group and the container that wraps it.
     */
    public void setWidgetVisibility(int i) {
        setVisibility(i);
        this.container.setVisibility(i);
    }

    /**
     * Zero width with a weight lets the container's parent share out width by weight. The params
     * take effect once they are applied to the container.
     */
    @Override
    public void setWeight(float f) {
        this.containerParams.width = 0;
        this.containerParams.weight = f;
    }

    public void setAlignment(int i) {
        this.containerParams.gravity = i;
        this.container.setGravity(i);
    }

    /**
     * Also records match width for addItem, so only buttons added after this call follow the new
     * mode.
     */
    public void setMatchParentWidth(boolean flag) {
        this.groupParams.width = flag ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.containerParams.width = flag ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.matchWidth = flag;
    }

    public void setMatchParentHeight(boolean flag) {
        this.groupParams.height = flag ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Needed after changing containerParams once the group is attached, since attachToContainer
     * sets them only the first time.
     */
    public void applyContainerLayoutParams() {
        this.container.setLayoutParams(this.containerParams);
    }

    /**
     * Guards attachToContainer so the group is added to the container only once; adding a view
     * that already has a parent throws.
     */
    boolean attached = false;

    public void attachToContainer() {
        if (this.attached) {
            return;
        }
        this.container.setLayoutParams(this.containerParams);

        LinearLayout ll = this.container;

        LinearLayout.LayoutParams params = this.groupParams;
        ll.addView(this, params);

        this.attached = true;
    }

    public View getContainer() {
        return this.container;
    }

    /**
     * Builds a two-state drawable from new copies of the checked and unchecked images, made
     * through their constant states, so buttons never share one drawable instance. A missing image
     * still adds its state, with a null drawable.
     */
    public android.graphics.drawable.Drawable buildButtonDrawable() {
        android.graphics.drawable.StateListDrawable buttonDrawable = new android.graphics.drawable.StateListDrawable();

        // android.R.attr.state_checked
        int[] checkedState = new int[1];
        checkedState[0] = 16842912;

        android.graphics.drawable.Drawable checkedClone = null;
        if (checkedDrawable != null) {
            checkedClone = checkedDrawable.getConstantState().newDrawable();
        }
        buttonDrawable.addState(checkedState, checkedClone);

        int[] uncheckedState = new int[1];
        // The negated id matches the not-checked state.
        uncheckedState[0] = -16842912;

        android.graphics.drawable.Drawable uncheckedClone = null;
        if (uncheckedDrawable != null) {
            uncheckedClone = uncheckedDrawable.getConstantState().newDrawable();
        }
        buttonDrawable.addState(uncheckedState, uncheckedClone);

        return buttonDrawable;
    }

    /**
     * Clears item backgrounds before the views are removed, then detaches and releases the images
     * and the selected background, drops the touch listener and removes any blur. The group is
     * empty afterwards.
     */
    public void cleanup() {
        if (this.items != null) {
            int size = this.items.size();
            for (int i = 0; i < size; i++) {
                RadioItem radioItem = this.items.get(i);
                if (radioItem != null) {
                    radioItem.background = null;
                }
            }
        }

        removeAllItems();

        if (this.uncheckedDrawable != null) {
            this.uncheckedDrawable.setCallback(null);
            Skin.releaseDrawable(this.uncheckedDrawable);
        }
        if (this.checkedDrawable != null) {
            this.checkedDrawable.setCallback(null);
            Skin.releaseDrawable(this.checkedDrawable);
        }

        if (this.selectedBackground != null) {
            this.selectedBackground.setCallback(null);
            Skin.releaseDrawable(this.selectedBackground);
        }

        this.touchListener = null;
        releaseBlur();
    }

    /**
     * A String is loaded by name, and anything else is resolved through Skin.getDrawable. Only
     * buttons added afterwards use the new image.
     */
    public void setCheckedImage(Object obj) {
        if (obj instanceof String) {
            this.checkedDrawable = Skin.loadDrawable((String) obj);
        } else {
            this.checkedDrawable = Skin.getDrawable(obj);
        }
    }

    public void setUncheckedImage(Object obj) {
        if (obj instanceof String) {
            this.uncheckedDrawable = Skin.loadDrawable((String) obj);
        } else {
            this.uncheckedDrawable = Skin.getDrawable(obj);
        }
    }

    /**
     * Setting each skin again refreshes the cached selected background from the skin, and
     * updateFocusState then restyles the buttons for the current focus.
     */
    public void reapplySkins() {
        if (this.unselectedStyle != null) {
            setUnselectedSkin((Skin) this.unselectedStyle);
        }

        if (this.selectedStyle != null) {
            setSelectedSkin((Skin) this.selectedStyle);
        }

        if (isFocused()) {
            updateFocusState(true);
        }else{
            updateFocusState(false);
        }
    }

    /**
     * Horizontal groups split the width across buttons with integer division, so 301 over 3
     * buttons gives 100 each. Vertical groups give each button the full width. With no items
     * neither loop runs, so nothing is divided by zero.
     */
    public void setWidgetWidth(int width) {
        this.containerParams.width = width;
        int size = this.items.size();
        if (getOrientation() == HORIZONTAL) {
            for (int i = 0; i < size; i++) {
                RadioItem radioItem = this.items.get(i);
                radioItem.button.setWidth(width / size);
            }
            return;
        }
        for (int i = 0; i < size; i++) {
            RadioItem radioItem = this.items.get(i);
            radioItem.button.setWidth(width);
        }
    }

    /**
     * Vertical groups split the height, so 200 over 3 buttons gives 66 each, and horizontal groups
     * give each button the full height.
     */
    public void setWidgetHeight(int height) {
        this.containerParams.height = height;
        int size = this.items.size();
        if (getOrientation() == VERTICAL) {
            for (int i = 0; i < size; i++) {
                RadioItem radioItem = this.items.get(i);
                radioItem.button.setHeight(height / size);
            }
            return;
        }
        for (int i = 0; i < size; i++) {
            RadioItem radioItem = this.items.get(i);
            radioItem.button.setHeight(height);
        }
    }

    /**
     * A non-null hint makes the group focusable and described. Null makes it unfocusable and also
     * removes it from accessibility on API 16 and up, or clears the description on older levels.
     */
    public void setAccessibilityHint(String str) {
        if (str != null) {
            setContentDescription(str);
            setFocusable(true);
            if (KonyMain.apiLevel >= 16) {
                setImportantForAccessibility(1);
                return;
            }
            return;
        }
        if (KonyMain.apiLevel >= 16) {
            setImportantForAccessibility(2);
            setFocusable(false);
            return;
        }
        setContentDescription("");
        setFocusable(false);
    }

    /**
     * While automation is active, every touch is intercepted, so the buttons never receive it.
     * Otherwise the listener only observes the event and normal dispatch continues.
     */
    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent motionEvent) {
        if (AutomationUtil.isAutomationActive()) {
            return true;
        }
        if (touchListener != null) {
            touchListener.onTouchEvent(motionEvent);
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setTouchListener(SectionListener sectionListener) {
        this.touchListener = sectionListener;
    }

    /**
     * Recomputes padding from the last width given to setIndex.
     */
    @Override
    public void reset() {
        setIndex(this.parentWidth);
    }

    /**
     * Treats paddings as percentages of width, then adds the cached border width and base padding
     * per edge. For example, width 400 with left 5 gives 20, and adding border 2 and base 8 makes
     * 30. The result goes to every child view.
     */
    @Override
    public void setIndex(int width) {
        this.parentWidth = width;
        int[] iArr = {0, 0, 0, 0};
        iArr[0] = (this.paddings[0] * width) / 100;
        iArr[1] = (this.paddings[1] * width) / 100;
        iArr[2] = (this.paddings[2] * width) / 100;
        iArr[3] = (width * this.paddings[3]) / 100;

        // Adding maxBorderwidth and basePadding respectively for all edges
        iArr[0] = iArr[0] + this.maxBorderWidth + this.basePadding[0];
        iArr[1] = iArr[1] + this.maxBorderWidth + this.basePadding[1];
        iArr[2] = iArr[2] + this.maxBorderWidth + this.basePadding[2];
        iArr[3] = iArr[3] + this.maxBorderWidth + this.basePadding[3];
        applyChildPadding(iArr);
    }

    public void applyChildPadding(int[] iArr) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPadding(iArr[0], iArr[1], iArr[2], iArr[3]);
        }
    }

    private boolean inPixels = false;

    @Override
    public void setEnabled2(boolean flag) {
        this.inPixels = flag;
    }

    @Override
    public boolean isActive() {
        return this.inPixels;
    }

    /**
     * Elevation goes to each button rather than to the group, and only items added before the call
     * are affected; setOutlineProvider below works the same way.
     */
    @Override
    public void setElevation(float elevation) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            RadioItem item = this.items.get(i);
            item.button.setElevation(elevation);
        }
    }

    @Override
    public void setOutlineProvider(android.view.ViewOutlineProvider viewOutlineProvider) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            RadioItem item = this.items.get(i);
            item.button.setOutlineProvider(viewOutlineProvider);
        }
    }

    /**
     * Runs on each button's check change. Since checking one button unchecks the previous one,
     * that previous button falls back to the unselected skin.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            RadioItem radioItem = (RadioItem) compoundButton.getTag();
            if (isChecked) {
                applySelectedSkin(radioItem.button);
            } else {
                applyUnselectedSkin(radioItem.button);
            }
        }
    };

    /**
     * Returns the live list, so changes made through it bypass addItem and the views.
     */
    public ArrayList<RadioItem> getItems() {
        return items;
    }

    /**
     * Keeps the blur overlay matched to the group's bounds after each layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (blurEffect != null) {
            blurEffect.layoutOverlay(left, top, right, bottom);
        }
    }

    /**
     * The overlay's draw state is reset only after the children have been drawn.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (blurEffect != null) {
            blurEffect.resetDrawState();
        }
    }

    /**
     * Creates the overlay on first use and reuses it after that; zIndex is truncated to an int.
     */
    public void applyBlur(float blurValue, float zIndex) {
        if (blurEffect == null) {
            blurEffect = new BlurOverlay();
        }
        blurEffect.attachBlur(this, blurValue, (int) zIndex);
    }

    public void releaseBlur() {
        if (blurEffect != null) {
            blurEffect.detachBlur();
            blurEffect = null;
        }
    }

    @Override
    public String getWidgetType() {
        return "KonyRadioGroup";
    }
}

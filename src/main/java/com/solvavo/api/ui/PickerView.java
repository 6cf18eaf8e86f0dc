/*
 * Builds a horizontal picker with one WheelView per column, nested inside a separate outer
 * LinearLayout that callers place in their own layout. Callers set skins and margins, fill the
 * columns with addComponent, then call attachContainer, which puts this view into the container
 * and styles every wheel. A wheel's selection calls notifyItemSelected, which finds the wheel's
 * column index and passes it with the item to the SelectionListener. The viewType field picks the
 * styling branch in applyStyles, and setViewType or refreshLayout reapply it.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Collection;

import app.ui.CameraLifecycle;
import app.ui.LayoutUtils;
import app.ui.TouchListener;

public class PickerView extends LinearLayout implements WheelView.OnItemSelectedListener, CameraLifecycle {

    public interface SelectionListener {
        void onItemSelected(int component, PickerItem item);
    }

    private LinearLayout container;
    private Context context;
    private LayoutParams outerParams, innerParams;
    private SelectionListener selectionListener;
    /**
     * Resolved once, when the class loads, by looking up the resource name; getIdentifier returns
     * 0 if no such layout exists.
     */
    private static final int itemLayoutId = KonyMain.getAppContext().getResources().getIdentifier("wheel_item", "layout", KonyMain.getAppContext().getPackageName());
    private Skin onFocusSkin;
    private Skin offFocusSkin;
    private int viewType;
    TouchListener eventListener;

    public static class PickerItem extends WheelView.Item {

        public String key;
        public int width;

        /**
         * The value and accessibilityConfig fields are inherited from WheelView.Item; a null
         * config stays null, and any other config is stored trimmed.
         */
        public PickerItem(String koryValue, String bindValue, int pkrWidth, String accessibiltyConfig) {
            key = koryValue;
            value = bindValue;
            this.width = pkrWidth;
            accessibilityConfig = accessibiltyConfig != null ? accessibiltyConfig.trim() : null;
        }
    }

    public PickerView(Context context) {
        super(context);
        // 2001 draws the framed wheel background, 2000 uses the skins only
        viewType = KonyMain.frameworkVersion < 7000 ? 2001 : 2000;
        this.context = context;
        container = new LinearLayout(context);
        // outerParams places this view inside the container, while innerParams sizes the container
        // itself; innerParams only reaches the container in attachContainer or refreshLayout.
        outerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        innerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setOnFocusSkin(Skin onfocusskin) {
        // Only stores the skin; nothing is restyled until applyStyles runs.
        if(onFocusSkin != onfocusskin) {
            onFocusSkin = onfocusskin;
        }
    }

    public void setOffFocusSkin(Skin offfocusskin) {
        if(offFocusSkin != offfocusskin) {
            offFocusSkin = offfocusskin;
        }
    }

    /**
     * The margins go on the container through innerParams, not on the picker view.
     */
    public void setMargins(int[] margin) {
        LayoutUtils.applyMargins(margin, container, innerParams);
    }

    /**
     * Expects at least four values in left, top, right, bottom order. applyStyles overwrites this
     * padding in both view types, so it only lasts until the next attachContainer, refreshLayout
     * or setViewType.
     */
    public void setPaddings(int[] pad) {
        Rect padding = new Rect();
        padding.left = pad[0];
        padding.top = pad[1];
        padding.right = pad[2];
        padding.bottom = pad[3];
        super.setPadding(padding.left, padding.top, padding.right, padding.bottom);

    }

    public void attachContainer() {
        container.setLayoutParams(innerParams);
        setGravity(Gravity.CENTER);
        // Without this check, a second call would add a view that already has a parent, which
        // Android rejects with an exception.
        if(container.indexOfChild(this) == -1) {
            container.addView(this, outerParams);
        }
        applyStyles();
    }

    /**
     * Unselected text comes from the off-focus skin. Without one, type 2000 uses built-in defaults
     * and type 2001 passes null, leaving the wheel's own styling.
     */
    public void applyStyles() {
        int childCount = getChildCount();
        WheelView.TextAttributes unselectedTextAttrs = null;
        Skin offSkin = offFocusSkin;
        Skin onSkin = onFocusSkin;
        if(offSkin != null) {
            unselectedTextAttrs = new WheelView.TextAttributes(offSkin.getFontColor(), offSkin.getFontSize(), offSkin.getFontStyle(), offSkin.getFontFace());
        } else if(viewType == 2000)
            unselectedTextAttrs = new WheelView.TextAttributes(0x7f000000, 18, Typeface.BOLD, null);

        for(int i = 0; i < childCount; i++) {
            WheelView wheel = (WheelView) getChildAt(i);
            Drawable selectedDrawable = null;
            Drawable unSelectedDrawable = null;
            if(offSkin != null) {
                unSelectedDrawable = offSkin.getBackgroundDrawable();
                // In type 2000 the per-wheel unselected background is hidden, because the
                // off-focus background is set once on the whole picker further down.
                if(viewType == 2000)
                    unSelectedDrawable.setAlpha(0);
            }
            if(onSkin != null) {
                selectedDrawable = onSkin.getBackgroundDrawable();
                wheel.setFocusTextColor(onSkin.getFontColor());
            } else if(viewType == 2000)
                wheel.setFocusTextColor(Color.BLACK);
            wheel.setBackgrounds(unSelectedDrawable, selectedDrawable);
            wheel.setTextAttrs(unselectedTextAttrs);
        }

        if(viewType == 2001)
        {
            // The frame is a vertical gray-black-gray gradient with 5 px corners and a 1 px black
            // border, inset by 5 dp of padding.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.GRAY, Color.BLACK, Color.GRAY });
            gd.setCornerRadius(5);
            gd.setStroke(1, 0xFF000000);
            int margin = Skin.dpToPx(5);
            super.setPadding(margin, margin, margin, margin);
            super.setBackgroundDrawable(gd);
        } else if(viewType == 2000) {
            super.setPadding(0, 0, 0, 0);
            if(offSkin != null)
                super.setBackgroundDrawable(offSkin.getBackgroundDrawable());
        }
    }

    public void setVisible(int isVisible) {
        super.setVisibility(isVisible);
    }

    /**
     * Reuses the wheel at index if there is one, otherwise creates it; getChildAt returns null for
     * an index past the end.
     */
    public void addComponent(int index, Collection<PickerItem> data, int width) {
        WheelView wheel = (WheelView) getChildAt(index);
        if(wheel == null) {
            wheel = new WheelView(context, 1985, viewType) {
                // Reads eventListener on each event, so a listener set or cleared later still
                // takes effect on existing wheels.
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    TouchListener listener = eventListener;
                    if(listener != null)
                        listener.onTouch(ev);
                    return super.dispatchTouchEvent(ev);
                }
            };
            super.addView(wheel, index);
        }
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // width is a percentage. For example, 40 gives width 0 and weight 0.4, so the wheel takes
        // its share of the spare space; 100 fills the parent; 0 or less keeps wrap content.
        if(width > 0 && width != 100) {
            param.width = 0;
            param.weight = width / 100.0F;
        } else if(width == 100)
            param.width = LayoutParams.FILL_PARENT;
        param.gravity = Gravity.CENTER;

        wheel.setLayoutParams(param);

        // The items are copied into a new list, so later changes to the caller's collection do not
        // reach the wheel.
        WheelView.ItemAdapter adapter = wheel.new ItemAdapter(context, itemLayoutId, new ArrayList<WheelView.Item>(data));
        wheel.setWheelAdapter(adapter);
    }
    
    /**
     * Only ever shrinks: with 5 wheels and count 3, the wheels at 3 and 4 are removed, while a
     * larger count changes nothing.
     */
    public void setComponentCount(int count)
    {
        int childCount = getChildCount();
        if(childCount > count)
        {
            removeViews(count, childCount-count);
        }
    }

    /**
     * An index with no wheel is ignored silently.
     */
    public void setComponentValues(int index, Collection<PickerItem> data) {
        WheelView wheel = (WheelView) getChildAt(index);
        if(wheel != null) {
            WheelView.ItemAdapter adapter = wheel.new ItemAdapter(context, itemLayoutId, new ArrayList<WheelView.Item>(data));
            wheel.setWheelAdapter(adapter);
        }
    }

    public View getContainer() {
        return container;
    }

    public void setFillWidth(boolean isFilled) {
        innerParams.width = isFilled ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
        outerParams.width = isFilled ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
    }

    /**
     * Width 0 with a weight lets the container share its parent's space by weight; it takes effect
     * on the next attachContainer or refreshLayout.
     */
    public void setWeight(float weight) {
        innerParams.width = 0;
        innerParams.weight = weight;
    }

    /**
     * Registers this picker only on wheels that exist now, so it must be called after
     * addComponent. A null listener leaves the wheels registered, and notifyItemSelected then
     * drops their events.
     */
    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
        WheelView wheel = null;
        for(int i = 0, count = getChildCount(); i < count; i++) {
            wheel = (WheelView) getChildAt(i);
            if(listener != null)
                if(wheel != null)
                    wheel.setOnItemSelectedListener(this);
        }
    }

    /**
     * Matches the wheel by identity; if it is not a child, i ends equal to the child count. Items
     * must be PickerItem instances, or the cast fails.
     */
    public void notifyItemSelected(WheelView wheel, WheelView.Item item) {
        int i = 0, count = getChildCount();
        for(; i < count; i++) {
            if(wheel == getChildAt(i))
                break;
        }
        if(selectionListener != null) {
            PickerItem pItem = (PickerItem) item;
            selectionListener.onItemSelected(i, pItem);
        }
    }

    /**
     * Returns null for a missing column; relies on the wheel's adapter being the ItemAdapter
     * installed by addComponent or setComponentValues.
     */
    public PickerItem getSelectedItem(int index) {
        PickerItem item = null;
        WheelView wheel = (WheelView) getChildAt(index);
        if(wheel != null) {
            int selectedIdx = wheel.getSelectedIndex();
            item = (PickerItem) ((WheelView.ItemAdapter) wheel.getWheelAdapter()).getItemAt(selectedIdx);
        }
        return item;
    }

    /**
     * There is no null check, so the column must already exist.
     */
    public void setSelectedIndex(int index, int selected) {
        WheelView wheel = (WheelView) getChildAt(index);
        wheel.selectItem(selected);
    }

    /**
     * Detaches this view from the container and drops the wheels and the touch listener; the
     * selection listener and skins stay.
     */
    public void reset() {
        container.removeAllViews();
        removeAllViews();
        eventListener = null;
    }

    /**
     * Removes only the wheels; the container link and the listeners are kept.
     */
    public void removeAllComponents() {
        removeAllViews();
    }

    public void refreshLayout() {
        container.setLayoutParams(innerParams);
        applyStyles();

    }

    /**
     * API 16 and above toggles whether accessibility services see the view; older versions with a
     * null hint blank the description instead, and API 3 or lower does nothing.
     */
    @SuppressLint("NewApi")
    public void setAccessibilityHint(String hint) {
        int sdkVersion = KonyMain.sdkVersion;
        if(sdkVersion > 3) {
            if(hint != null) {
                setContentDescription(hint);
                if (KonyMain.sdkVersion >= 16) {
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if(sdkVersion >= 16) {
                     setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    setContentDescription("");
                }
            }
        }
    }

    public void setEventListener(TouchListener eventlistener) {
        eventListener = eventlistener;
    }
    
    @Override
    public String getWidgetType() {
        return "KonyPickerView";
    }

    /**
     * Pushes the new type to every existing wheel before restyling, so the wheels and the picker
     * background stay in step.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            WheelView wheel = (WheelView) getChildAt(i);
            wheel.setViewType(viewType);
        }
        applyStyles();
    }

}

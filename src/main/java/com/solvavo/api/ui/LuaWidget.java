package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;

import app.ui.FlexLayout;
import app.ui.SkinConverter;

/**
 * The model of a widget: a script table whose keys are the widget's properties. The view that
 * shows it is made when the widget is first shown (its state goes from backup to restore); later
 * property changes reach the view on the main thread.
 */
public class LuaWidget extends LuaTable {
    /** No view yet: the properties live only in the table. */
    public static final int KONY_WIDGET_BACKUP = 0;
    /** The view exists and follows the properties. */
    public static final int KONY_WIDGET_RESTORE = 1;

    public static final String ATTR_WIDGET_ID = "id";
    public static final String ATTR_WIDGET_SKIN = "skin";
    public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
    public static final String ATTR_WIDGET_ENABLE = "enable";
    public static final String ATTR_WIDGET_PARENT = "parent";
    public static final String ATTR_WIDGET_TEXT = "text";
    public static final String ATTR_WIDGET_VISIBLE = "visible";
    public static final String ATTR_WIDGET_LABEL = "text";
    public static final String ATTR_WIDGET_Label_I18NKEY = "i18n_text";
    public static final String ATTR_WIDGET_LEFT = "left";
    public static final String ATTR_WIDGET_TOP = "top";
    public static final String ATTR_WIDGET_RIGHT = "right";
    public static final String ATTR_WIDGET_BOTTOM = "bottom";
    public static final String ATTR_WIDGET_WIDTH = "width";
    public static final String ATTR_WIDGET_HEIGHT = "height";
    public static final String ATTR_WIDGET_CENTERX = "centerX";
    public static final String ATTR_WIDGET_CENTERY = "centerY";
    public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
    public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
    public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
    public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
    public static final String ATTR_WIDGET_ZINDEX = "zIndex";
    public static final String ATTR_WIDGET_OPACITY = "opacity";
    public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
    public static final String ATTR_WIDGET_ANCHOR_POINT = "anchorPoint";
    public static final String ATTR_WIDGET_GRADIENT_BORDER = "borderColorGradient";
    public static final String ATTR_WIDGET_BORDER_WIDTH = "borderWidth";
    public static final String ATTR_WIDGET_BORDER_COLOR = "borderColor";
    public static final String ATTR_WIDGET_CORNER_RADIUS = "cornerRadius";
    public static final String[] FLEX_KEYS = {"left", "top", "right", "bottom", "width", "height",
            "centerX", "centerY", "minWidth", "minHeight", "maxWidth", "maxHeight", "zIndex"};

    public int widgetState = KONY_WIDGET_BACKUP;
    public transient View widgetView;
    public LuaWidget parentWidget;
    public int layoutType;
    /** The transform of the widget's view when it was last shown (scale, rotation, translation). */
    public transient android.graphics.Matrix mViewMatrix = new android.graphics.Matrix();
    private String badgeText;
    private Object animationObject;

    /** Hands a widget's measured content size to whoever lays it out. */
    public interface ContentSizeHandler {
        void setContentSize(int width, int height);
    }

    public LuaWidget() {
    }

    public LuaWidget(LuaTable propertyConfig, Hashtable widgetDefaults) {
        if (widgetDefaults != null) {
            for (Object key : widgetDefaults.keySet()) {
                super.setTable(key, widgetDefaults.get(key));
            }
        }
        init(propertyConfig, null, null);
    }

    public LuaWidget(int lSize, int mSize, float loadFactor, boolean tableEnumeration) {
        super(lSize, mSize);
    }

    /** Takes the properties of the basic, layout and platform tables of the constructor, in that order. */
    public void init(LuaTable basic, LuaTable layout, LuaTable platform) {
        for (LuaTable table : new LuaTable[]{basic, layout, platform}) {
            if (table == null) {
                continue;
            }
            for (Map.Entry<Object, Object> e : table.map.entrySet()) {
                super.setTable(e.getKey(), e.getValue());
            }
        }
    }

    /** The widget's kind as the runtime names it ("Label", "Button", ...). */
    public String getType() {
        return "Widget";
    }

    public String getID() {
        Object id = super.getTable(ATTR_WIDGET_ID);
        return id == LuaNil.nil ? null : id.toString();
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (key instanceof String && widgetState == KONY_WIDGET_RESTORE) {
            final String name = (String) key;
            final Object newValue = value;
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    applyProperty(name, newValue);
                }
            });
        }
    }

    /** The view of the widget, made on first use (on the main thread). */
    public int getWidgetState() {
        return widgetState;
    }

    public View getWidget() {
        if (widgetView == null) {
            widgetView = createView();
            widgetState = KONY_WIDGET_RESTORE;
            for (Object key : map.keySet().toArray()) {
                if (key instanceof String) {
                    applyProperty((String) key, map.get(key));
                }
            }
        }
        return widgetView;
    }

    /** Makes the widget's view; the property values are applied after it. */
    protected View createView() {
        return new View(KonyMain.getActContext());
    }

    /**
     * Applies one property to the view. The flex position keys go to the parent container, which
     * lays the view out.
     */
    protected void applyProperty(String key, Object value) {
        View view = widgetView;
        if (view == null) {
            return;
        }
        if (key.equals(ATTR_WIDGET_ISVISIBLE)) {
            view.setVisibility(toViewVisibility(value));
        } else if (key.equals(ATTR_WIDGET_ENABLE)) {
            view.setEnabled(CommonUtil.b(value, 0) != Boolean.FALSE);
        } else if (key.equals(ATTR_WIDGET_SKIN)) {
            applySkin(getSkin());
        } else if (isFlexKey(key) && parentWidget instanceof FlexContainer) {
            ((FlexContainer) parentWidget).updateChildLayout(this);
        }
    }

    static boolean isFlexKey(String key) {
        for (String k : FLEX_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** The widget's skin (the "skin" property as a Skin), or null. */
    public Skin getSkin() {
        Object skin = super.getTable(ATTR_WIDGET_SKIN);
        return skin == LuaNil.nil ? null : SkinConverter.toSkin(skin);
    }

    /** Applies the skin to the view: background and border, and the font where the view shows text. */
    protected void applySkin(Skin skin) {
        if (skin != null && widgetView != null) {
            skin.applyTo(widgetView);
        }
    }

    /** isVisible false hides the view (GONE); anything else shows it. */
    public static int toViewVisibility(Object value) {
        return Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE;
    }

    public void setVisibility(boolean visible) {
        setTable(ATTR_WIDGET_ISVISIBLE, visible);
    }

    public void setVisibility(boolean visible, Object animationConfig) {
        setVisibility(visible);
    }

    /** Sets a boolean property in the table without passing it on to the view. */
    public void setProperty(String key, boolean value) {
        super.setTable(key, value);
    }

    public void setFocus() {
        if (widgetView != null) {
            widgetView.requestFocus();
        }
    }

    public void setEnabled(boolean enabled) {
        setTable(ATTR_WIDGET_ENABLE, enabled);
    }

    public void setBadge(String text, String skin) {
        badgeText = text;
    }

    public String getBadge() {
        return badgeText;
    }

    public void setParent(LuaWidget parent) {
        parentWidget = parent;
    }

    public LuaWidget getParent() {
        return parentWidget;
    }

    /** The form the widget is in, or null. */
    public LuaWidget getFormWidget() {
        LuaWidget w = this;
        while (w != null && !(w instanceof FormWidget)) {
            w = w.parentWidget;
        }
        return w;
    }

    /** Removes the widget from its parent container; returns the widget. */
    public Object removeFromParent() {
        if (parentWidget instanceof LuaParentWidget) {
            ((LuaParentWidget) parentWidget).removeChildWidget(this, LuaNil.nil);
        }
        return this;
    }

    public void applyAnimation(LuaTable animation, Object config, Object callbacks) {
        animationObject = animation;
    }

    public void setAnimation(Object animation, Object config, Object callbacks) {
        animationObject = animation;
    }

    public Object getAnimationObject() {
        return animationObject;
    }

    public void cleanAnimations(boolean cancelPrevious) {
        animationObject = null;
    }

    public void resetSwipeMove() {
    }

    /** The widget's measured size {width, height} in dp, for the given width constraint. */
    public Object getPreferredSize(Object constraint) {
        LuaTable size = new LuaTable();
        View view = widgetView;
        if (view != null) {
            float density = view.getResources().getDisplayMetrics().density;
            size.setTable("width", (double) Math.round(view.getMeasuredWidth() / density));
            size.setTable("height", (double) Math.round(view.getMeasuredHeight() / density));
        }
        return size;
    }

    /** Converts a point {x, y} in this widget's coordinates to those of the other widget. */
    public Object convertPointToWidget(Object point, Object widget) {
        return convertPoint(this, widget instanceof LuaWidget ? (LuaWidget) widget : null, point);
    }

    public Object convertPointFromWidget(Object point, Object widget) {
        return convertPoint(widget instanceof LuaWidget ? (LuaWidget) widget : null, this, point);
    }

    private static Object convertPoint(LuaWidget from, LuaWidget to, Object point) {
        if (!(point instanceof LuaTable) || from == null || to == null) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to convertPoint");
        }
        double x = toDouble(((LuaTable) point).getTable("x"));
        double y = toDouble(((LuaTable) point).getTable("y"));
        int[] a = new int[2];
        int[] b = new int[2];
        if (from.widgetView != null && to.widgetView != null) {
            from.widgetView.getLocationOnScreen(a);
            to.widgetView.getLocationOnScreen(b);
        }
        float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
        LuaTable result = new LuaTable();
        result.setTable("x", x + (a[0] - b[0]) / density);
        result.setTable("y", y + (a[1] - b[1]) / density);
        return result;
    }

    private static double toDouble(Object value) {
        Object d = CommonUtil.b(value, 1);
        return d instanceof Double ? (Double) d : 0;
    }

    /** A copy of the widget's properties under the id prefixed with prefix (when given). */
    public Object clone(String prefix) {
        try {
            LuaWidget copy = getClass().getDeclaredConstructor().newInstance();
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                if (!ATTR_WIDGET_PARENT.equals(e.getKey())) {
                    copy.map.put(e.getKey(), e.getValue());
                }
            }
            if (prefix != null && getID() != null) {
                copy.map.put(ATTR_WIDGET_ID, prefix + getID());
            }
            copy.cloneId = prefix == null ? getID() : prefix + getID();
            return copy;
        } catch (ReflectiveOperationException e) {
            KonyApplication.getLogger().log(2, "LuaWidget", "clone failed: " + e);
            return LuaNil.nil;
        }
    }

    /** The child widget with the id, or null; a plain widget has none. */
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    /** The widget's type and properties as text. */
    public String getPropertiesInfo() {
        StringBuilder sb = new StringBuilder(getType()).append(" {");
        boolean first = true;
        for (Map.Entry<Object, Object> e : map.entrySet()) {
            if (e.getValue() instanceof LuaWidget) {
                continue;
            }
            sb.append(first ? "" : ", ").append(e.getKey()).append(": ").append(e.getValue());
            first = false;
        }
        return sb.append('}').toString();
    }

    /** The view's layout parameters (its own, updated, once it has them) as the parent FlexLayout reads them. */
    public FlexLayout.FlexLayoutParams getFlexLayoutParams(long defaultUnit) {
        ViewGroup.LayoutParams current = widgetView == null ? null : widgetView.getLayoutParams();
        FlexLayout.FlexLayoutParams params = current instanceof FlexLayout.FlexLayoutParams
                ? (FlexLayout.FlexLayoutParams) current
                : new FlexLayout.FlexLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftSpec = FlexLayout.SizeSpec.parseSize(super.getTable("left"));
        params.topSpec = FlexLayout.SizeSpec.parseSize(super.getTable("top"));
        params.rightSpec = FlexLayout.SizeSpec.parseSize(super.getTable("right"));
        params.bottomSpec = FlexLayout.SizeSpec.parseSize(super.getTable("bottom"));
        params.widthSpec = FlexLayout.SizeSpec.parseSize(super.getTable("width"));
        params.heightSpec = FlexLayout.SizeSpec.parseSize(super.getTable("height"));
        params.centerXSpec = FlexLayout.SizeSpec.parseSize(super.getTable("centerX"));
        params.centerYSpec = FlexLayout.SizeSpec.parseSize(super.getTable("centerY"));
        params.minWidthSpec = FlexLayout.SizeSpec.parseSize(super.getTable("minWidth"));
        params.minHeightSpec = FlexLayout.SizeSpec.parseSize(super.getTable("minHeight"));
        params.maxWidthSpec = FlexLayout.SizeSpec.parseSize(super.getTable("maxWidth"));
        params.maxHeightSpec = FlexLayout.SizeSpec.parseSize(super.getTable("maxHeight"));
        return params;
    }

    /** The colours of a gradient table ({colors: ["ff0000ff", ...]}), or null. */
    public static int[] getGradientBackgroundColors(LuaTable value) {
        Object colors = value == null ? null : value.getTable("colors");
        return colors instanceof LuaTable ? parseColors(((LuaTable) colors).list.toArray()) : null;
    }

    /** The stops of a gradient table ({colorStops: [0, 100]}) as fractions, or null. */
    public static float[] getGradientBackgroundColorStops(LuaTable value) {
        Object stops = value == null ? null : value.getTable("colorStops");
        return stops instanceof LuaTable ? parseStops(((LuaTable) stops).list.toArray()) : null;
    }

    public static int[] getGradientBackgroundColorsFromConstant(Object colors) {
        return colors instanceof LuaTable ? parseColors(((LuaTable) colors).list.toArray()) : null;
    }

    public static float[] getGradientBackgroundColorStopsFromConstant(Object stops) {
        return stops instanceof LuaTable ? parseStops(((LuaTable) stops).list.toArray()) : null;
    }

    private static int[] parseColors(Object[] values) {
        if (values.length == 0) {
            return null;
        }
        int[] colors = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            int color = values[i] instanceof String ? app.ui.SkinUtil.parseColor((String) values[i]) : -1;
            if (color == -1) {
                return null;
            }
            colors[i] = color;
        }
        return colors;
    }

    private static float[] parseStops(Object[] values) {
        if (values.length == 0) {
            return null;
        }
        float[] stops = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            Object d = CommonUtil.b(values[i], 1);
            if (!(d instanceof Double)) {
                return null;
            }
            stops[i] = ((Double) d).floatValue() / 100f;
        }
        return stops;
    }

    /** Reports a user interface event of the widget (kind and detail) to the runtime's log. */
    public void reportUIEvent(String kind, String detail) {
        KonyApplication.getLogger().log(0, "UIEvent", kind + " " + detail + " on " + getType() + " " + getID());
        LuaWidget form = getFormWidget();
        app.ui.ApmRegistry.reportWidgetEvent(getID(), kind, form == null ? null : form.getID(), null);
    }

    /**
     * Four values {left, top, right, bottom} in pixels: as given when inPixels, else in percent of
     * the parent's width (left, right) and height (top, bottom).
     */
    public int[] convertToScreenPixels(Object values, LuaWidget parent, boolean inPixels) {
        int[] result = new int[4];
        if (!(values instanceof LuaTable)) {
            return result;
        }
        View parentView = parent == null ? null : parent.widgetView;
        int width = parentView == null ? 0 : parentView.getWidth();
        int height = parentView == null ? 0 : parentView.getHeight();
        for (int i = 0; i < 4; i++) {
            double v = toDouble(((LuaTable) values).getTable((double) i));
            result[i] = (int) Math.round(inPixels ? v : v * (i % 2 == 0 ? width : height) / 100.0);
        }
        return result;
    }

    /**
     * Runs one of the widget class's methods (kony.ui.X.prototype.api) with the script's
     * arguments; a method the widget does not have gives error 100.
     */
    public Object[] invokeApi(String api, Object[] args) {
        throw new LuaError(100, "Error", getType() + " has no method " + api);
    }

    /** The argument at index as a number, or error 11001 naming the method. */
    protected static int intArg(Object[] args, int index, String api) {
        Object d = index < args.length ? CommonUtil.b(args[index], 1) : null;
        if (!(d instanceof Double)) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": a number is expected");
        }
        return ((Double) d).intValue();
    }

    /** Drops the widget's view (and its children's); the view is made again on next use. */
    public void releaseView() {
        widgetView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    private String cloneId;
    private boolean segUIWidget;

    /** The id a clone was made under, or null for a widget that is no clone. */
    public String getCloneId() {
        return cloneId;
    }

    /** Marks the widget as a part of a list row or toast template. */
    public void setSegUIWidgetType() {
        segUIWidget = true;
    }

    public boolean isSegUIWidget() {
        return segUIWidget;
    }

    /** The property that a template's data sets on the widget (a label's text ...). */
    public String getWidgetDefaultProperty() {
        return ATTR_WIDGET_TEXT;
    }

    /** True for the widgets the user types into. */
    public boolean isInputWidget() {
        return false;
    }

    /** The children of a container; null for other widgets. */
    public java.util.ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public Object getProperty(String propertyID) {
        Object value = super.getTable(propertyID);
        return value == LuaNil.nil ? null : value;
    }

    public Hashtable getProperties() {
        return map;
    }

    /** Applies the widget's weight in its parent; a widget without weight does nothing. */
    public void setWeight() {
    }

    /** Sets the view's width in pixels. */
    public void setWidth(int width) {
        if (widgetView != null && widgetView.getLayoutParams() != null) {
            widgetView.getLayoutParams().width = width;
            widgetView.requestLayout();
        }
    }

    public int getWidth() {
        return widgetView == null ? 0 : widgetView.getWidth();
    }

    /** Sets the view's height in pixels. */
    public void setHeight(int height) {
        if (widgetView != null && widgetView.getLayoutParams() != null) {
            widgetView.getLayoutParams().height = height;
            widgetView.requestLayout();
        }
    }

    /** Sets the text colour (val[0], a colour string) of a widget that shows text. */
    public void setFontColor(Object[] val) {
        final int color = val != null && val.length > 0 ? app.ui.ColorParser.parseColor(val[0]) : -1;
        if (color != -1 && widgetView instanceof android.widget.TextView) {
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((android.widget.TextView) widgetView).setTextColor(color);
                }
            });
        }
    }

    /** Told when the device turns; a widget without orientation-dependent layout does nothing. */
    public void handleOrientationChange(int state) {
    }

    public static final String ATTR_WIDGET_ON_TOUCH_START = "onTouchStart";
    public static final String ATTR_WIDGET_ON_TOUCH_MOVE = "onTouchMove";
    public static final String ATTR_WIDGET_ON_TOUCH_END = "onTouchEnd";
    public static final String ATTR_WIDGET_DO_LAYOUT = "doLayout";
    public static final String ATTR_APP_NAME = "appName";
    public static final String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
    public static final String ATTR_WIDGET_CONTENT_ALIGNMENT = "contentAlignment";
    public static final String ATTR_WIDGET_HEXPAND = "hExpand";
    public static final String ATTR_WIDGET_VEXPAND = "vExpand";
    public static final String ATTR_WIDGET_MARGIN = "margin";
    public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
    public static final String ATTR_WIDGET_PADDING = "padding";
    public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
    public static final String ATTR_WIDGET_ALIGNMENT = "widgetAlignment";

    /** True once left and right (and the padding) were mirrored for a right-to-left locale. */
    public boolean isLayoutSwaped;
    /** Set by the layout table: keep left and right as given in a right-to-left locale. */
    public boolean retainFlexPositionProperties;
    public boolean retainContentAlignment;
    /** The flex parameters last made by setFlexLayoutParams. */
    public FlexLayout.FlexLayoutParams flexParams;

    /** Left and right are mirrored when the locale is right-to-left, unless the widget retains them. */
    public boolean isMirroringFlexPropertiesRequiredForRTL() {
        return !retainFlexPositionProperties && android.text.TextUtils.getLayoutDirectionFromLocale(
                java.util.Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The padding {left, top, right, bottom} with left and right exchanged. */
    public Object swapRTLPaddingValues(Object padding) {
        if (!(padding instanceof LuaTable) || ((LuaTable) padding).list.size() < 3) {
            return padding;
        }
        LuaTable swapped = new LuaTable();
        swapped.list.addAll(((LuaTable) padding).list);
        swapped.list.set(0, ((LuaTable) padding).list.get(2));
        swapped.list.set(2, ((LuaTable) padding).list.get(0));
        return swapped;
    }

    public void swapLeftAndRightProperties() {
        Object left = super.getTable(ATTR_WIDGET_LEFT);
        super.setTable(ATTR_WIDGET_LEFT, super.getTable(ATTR_WIDGET_RIGHT));
        super.setTable(ATTR_WIDGET_RIGHT, left);
    }

    /** Reads the retain flags of the layout table and mirrors the widget where that is required. */
    public void updateLayoutValuesForRTL(LuaTable layout) {
        if (layout.getTable("retainFlexPositionProperties") instanceof Boolean) {
            retainFlexPositionProperties = (Boolean) layout.getTable("retainFlexPositionProperties");
        }
        if (layout.getTable("retainContentAlignment") instanceof Boolean) {
            retainContentAlignment = (Boolean) layout.getTable("retainContentAlignment");
        }
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            swapLeftAndRightProperties();
            if (super.getTable(ATTR_WIDGET_PADDING) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, swapRTLPaddingValues(super.getTable(ATTR_WIDGET_PADDING)));
            }
            isLayoutSwaped = true;
        }
    }

    /** Makes the flex parameters from the widget's properties and gives them to its view. */
    public void setFlexLayoutParams() {
        long unit = parentWidget instanceof LuaParentWidget ? ((LuaParentWidget) parentWidget).getDefaultUnitSize() : 0;
        flexParams = getFlexLayoutParams(unit);
        if (widgetView != null) {
            widgetView.setLayoutParams(flexParams);
        }
    }

    /** Drops the widget's view and animation, when the widget is destroyed or replaced. */
    public void cleanup() {
        cleanAnimations(true);
        releaseView();
    }

    /** Sets a property in the table; a string key is applied to the view as setTable does. */
    public void setProperty(Object key, Object value) {
        setTable(key, value);
    }

    /** Takes the other widget's parent, state and layout flags (for a copy of it). */
    public void copyProperties(LuaWidget source) {
        parentWidget = source.parentWidget;
        layoutType = source.layoutType;
        isLayoutSwaped = source.isLayoutSwaped;
        retainFlexPositionProperties = source.retainFlexPositionProperties;
        retainContentAlignment = source.retainContentAlignment;
        cloneId = source.cloneId;
    }

    private long jsObject;

    /** The handle of the script object made for this widget (a user widget made by new). */
    public void setJSObject(long handle) {
        jsObject = handle;
    }

    public long getJSObject() {
        return jsObject;
    }

    /** Names the view after the widget's id, for automation that finds views by it. */
    public void setWidgetID(View view) {
        if (view != null) {
            view.setContentDescription(getID());
        }
    }
}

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
    /** The size of a text widget's content in pixels (widget data recording); no view here sets it. */
    public int contentWidth;
    public int contentHeight;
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
            KonyMain.runOnMainThread(PooledPropertySetter.obtain(this, key, value));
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
            view.setEnabled(CommonUtil.convertType(value, 0) != Boolean.FALSE);
        } else if (key.equals(ATTR_WIDGET_SKIN)) {
            applySkin(getSkin());
        } else if (key.equals(ATTR_WIDGET_BLUR)) {
            applyBlurOnView(value);
        } else if (isFlexKey(key) && parentWidget instanceof FlexContainer) {
            ((FlexContainer) parentWidget).updateChildLayout(this);
        } else if (key.equals(ATTR_WIDGET_TRANSFORM) || key.equals(ATTR_WIDGET_OPACITY) || key.equals(ATTR_WIDGET_ANCHOR_POINT)) {
            applyViewProperty(key, value);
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

    /** The view's margins in pixels: left, top, right, bottom (zeros without margin params). */
    public int[] getWidgetViewMargins() {
        android.view.ViewGroup.LayoutParams params = getWidget().getLayoutParams();
        if (!(params instanceof android.view.ViewGroup.MarginLayoutParams)) {
            return new int[4];
        }
        android.view.ViewGroup.MarginLayoutParams m = (android.view.ViewGroup.MarginLayoutParams) params;
        return new int[]{m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin};
    }

    /** The view's paddings in pixels: left, top, right, bottom. */
    public int[] getWidgetViewPaddings() {
        View view = getWidget();
        return new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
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
        startViewAnimation(animation, config, callbacks);
    }

    public void setAnimation(Object animation, Object config, Object callbacks) {
        animationObject = animation;
        startAnimation(animation, config, callbacks);
    }

    /** The animator last built for the widget (applyAnimationButDontStart or a started animation). */
    public app.ui.WidgetAnimator getAnimationObject() {
        return runningAnimator;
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
        Object d = CommonUtil.convertType(value, 1);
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
            Integer color = values[i] instanceof String ? app.ui.SkinUtil.parseColor((String) values[i]) : null;
            if (color == null) {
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
            Object d = CommonUtil.convertType(values[i], 1);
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
        Object d = index < args.length ? CommonUtil.convertType(args[index], 1) : null;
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

    /** The id a clone was made under, or null for a widget that is no clone. */
    public String getCloneId() {
        return cloneId;
    }

    /** Marks the widget as a part of a list row or toast template. */
    public void setSegUIWidgetType() {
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
        final Integer color = val != null && val.length > 0 ? app.ui.ColorParser.toColor(val[0]) : null;
        if (color != null && widgetView instanceof android.widget.TextView) {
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

    public long jsObject;

    /** The handle of the script object made for this widget (a user widget made by new). */
    public void setJSObject(long handle) {
        jsObject = handle;
    }

    public long getJSObject() {
        return jsObject;
    }

    public static final String ATTR_WIDGET_TRANSFORM = "transform";
    public static final String ATTR_WIDGET_ANIMATION_DURATION = "duration";
    public static final String ATTR_WIDGET_ANIMATION_DELAY = "delay";
    public static final String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
    public static final String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
    public static final String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_END = "animationEnd";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";

    /** The background, border and corner values that animations change (a copy of the skin's). */
    public transient Skin widgetSkin = new Skin();
    private transient app.ui.WidgetAnimator runningAnimator;
    private transient java.util.HashSet<Integer> animatedProperties = new java.util.HashSet<Integer>();

    /** True when the widget's parent lays it out as a flex container. */
    public boolean isParentTypeFlex() {
        return parentWidget instanceof FlexContainer;
    }

    /**
     * Runs the animation made by kony.ui.createAnimation (or a steps table) on the widget, on the
     * main thread; a running one is finished first.
     */
    public void startAnimation(final Object animation, final Object config, final Object callbacks) {
        final Object steps = animation instanceof LuaTable && !(animation instanceof LuaWidget)
                ? app.ui.AnimationUtil.parseStepsFromObject(animation) : animation;
        if (!(steps instanceof android.util.SparseArray)) {
            throw new LuaError(100, "Error", "Invalid animation definition for widget animate()");
        }
        animationIsDone = false;
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (runningAnimator != null) {
                    runningAnimator.onFinished(true);
                }
                android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<app.ui.AnimationProperty>>> map =
                        (android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<app.ui.AnimationProperty>>>) steps;
                widgetSkin = copySkin(getSkin());
                animatedProperties.clear();
                for (int i = 0; i < map.size(); i++) {
                    if (map.valueAt(i).size() > 0) {
                        animatedProperties.add(map.keyAt(i));
                    }
                }
                app.ui.PropertyWidgetAnimator animator = new app.ui.PropertyWidgetAnimator(LuaWidget.this);
                runningAnimator = animator;
                animator.startAnimation(map, true, config, callbacks);
            }
        });
    }

    /** True when the running animation changes the property (the animator's property id). */
    public boolean isAnimated(int property) {
        return animatedProperties.contains(property);
    }

    /** Told by the animator when its animation has ended. */
    public void onWidgetAnimationEnd() {
        runningAnimator = null;
        animationIsDone = true;
    }

    /** Lays the view out again after the animator changed its values. */
    public void setWidgetParams() {
        if (widgetView != null) {
            widgetView.requestLayout();
            widgetView.invalidate();
        }
    }

    private static Skin copySkin(Skin from) {
        Skin to = new Skin();
        if (from != null) {
            to.backgroundColor = from.backgroundColor;
            to.backgroundType = from.backgroundType;
            to.backgroundImage = from.backgroundImage;
            to.gradientStyle = from.gradientStyle;
            to.gradientTopColor = from.gradientTopColor;
            to.gradientBottomColor = from.gradientBottomColor;
            to.gradientColors = from.gradientColors;
            to.gradientStops = from.gradientStops;
            to.gradientAngle = from.gradientAngle;
            to.borderWidth = from.borderWidth;
            to.borderStyle = from.borderStyle;
            to.borderColor = from.borderColor;
            to.borderGradientColors = from.borderGradientColors;
            to.borderGradientStops = from.borderGradientStops;
            to.borderGradientAngle = from.borderGradientAngle;
            to.cornerRadius = from.cornerRadius;
            to.shadow = from.shadow;
        }
        return to;
    }

    /** Shows the animated skin values on the view. */
    private void applyWidgetSkin() {
        if (widgetView != null) {
            android.graphics.drawable.Drawable background = widgetSkin.getBackgroundDrawable();
            widgetView.setBackground(background);
        }
    }

    /**
     * Sets one flex value of the view's layout (not the script's property): value in the unit
     * (805306368 px, 536870912 percent, 268435456 dp); unit -1 takes a script value ("10dp", a
     * number) or an encoded spec as it is.
     */
    private void setFlexSpec(String key, Object value, long unit) {
        View view = widgetView;
        if (view == null || !(view.getLayoutParams() instanceof FlexLayout.FlexLayoutParams)) {
            return;
        }
        long spec;
        if (value instanceof Long) {
            spec = (Long) value;
        } else if (unit == -1L) {
            spec = FlexLayout.SizeSpec.parseSize(value == null ? LuaNil.nil : value);
        } else if (value instanceof Number) {
            spec = FlexLayout.SizeSpec.toSizeSpec(((Number) value).doubleValue(), unit);
        } else {
            return;
        }
        FlexLayout.FlexLayoutParams lp = (FlexLayout.FlexLayoutParams) view.getLayoutParams();
        switch (key) {
            case ATTR_WIDGET_LEFT: lp.leftSpec = spec; break;
            case ATTR_WIDGET_TOP: lp.topSpec = spec; break;
            case ATTR_WIDGET_RIGHT: lp.rightSpec = spec; break;
            case ATTR_WIDGET_BOTTOM: lp.bottomSpec = spec; break;
            case ATTR_WIDGET_WIDTH: lp.widthSpec = spec; break;
            case ATTR_WIDGET_HEIGHT: lp.heightSpec = spec; break;
            case ATTR_WIDGET_CENTERX: lp.centerXSpec = spec; break;
            case ATTR_WIDGET_CENTERY: lp.centerYSpec = spec; break;
            case ATTR_WIDGET_MIN_WIDTH: lp.minWidthSpec = spec; break;
            case ATTR_WIDGET_MAX_WIDTH: lp.maxWidthSpec = spec; break;
            case ATTR_WIDGET_MIN_HEIGHT: lp.minHeightSpec = spec; break;
            default: lp.maxHeightSpec = spec; break;
        }
        view.requestLayout();
    }

    /**
     * A flex value of the widget: unit -1 the script's property as it is; otherwise the laid out
     * value in pixels (a Double; NaN for min and max sizes, which have none).
     */
    private Object getFlexValue(String key, long unit) {
        if (unit == -1L) {
            return super.getTable(key);
        }
        View view = widgetView;
        if (view == null) {
            return Double.NaN;
        }
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        int parentWidth = parent == null ? 0 : parent.getWidth();
        int parentHeight = parent == null ? 0 : parent.getHeight();
        switch (key) {
            case ATTR_WIDGET_LEFT: return (double) view.getLeft();
            case ATTR_WIDGET_TOP: return (double) view.getTop();
            case ATTR_WIDGET_RIGHT: return (double) (parentWidth - view.getRight());
            case ATTR_WIDGET_BOTTOM: return (double) (parentHeight - view.getBottom());
            case ATTR_WIDGET_WIDTH: return (double) view.getWidth();
            case ATTR_WIDGET_HEIGHT: return (double) view.getHeight();
            case ATTR_WIDGET_CENTERX: return (double) (view.getLeft() + view.getWidth() / 2);
            case ATTR_WIDGET_CENTERY: return (double) (view.getTop() + view.getHeight() / 2);
            default: return Double.NaN;
        }
    }

    public void setFlexLeft(Object value, long unit) { setFlexSpec(ATTR_WIDGET_LEFT, value, unit); }
    public void setFlexTop(Object value, long unit) { setFlexSpec(ATTR_WIDGET_TOP, value, unit); }
    public void setFlexRight(Object value, long unit) { setFlexSpec(ATTR_WIDGET_RIGHT, value, unit); }
    public void setFlexBottom(Object value, long unit) { setFlexSpec(ATTR_WIDGET_BOTTOM, value, unit); }
    public void setFlexWidth(Object value, long unit) { setFlexSpec(ATTR_WIDGET_WIDTH, value, unit); }
    public void setFlexHeight(Object value, long unit) { setFlexSpec(ATTR_WIDGET_HEIGHT, value, unit); }
    public void setFlexCenterX(Object value, long unit) { setFlexSpec(ATTR_WIDGET_CENTERX, value, unit); }
    public void setFlexCenterY(Object value, long unit) { setFlexSpec(ATTR_WIDGET_CENTERY, value, unit); }
    public void setFlexMinWidth(Object value, long unit) { setFlexSpec(ATTR_WIDGET_MIN_WIDTH, value, unit); }
    public void setFlexMaxWidth(Object value, long unit) { setFlexSpec(ATTR_WIDGET_MAX_WIDTH, value, unit); }
    public void setFlexMinHeight(Object value, long unit) { setFlexSpec(ATTR_WIDGET_MIN_HEIGHT, value, unit); }
    public void setFlexMaxHeight(Object value, long unit) { setFlexSpec(ATTR_WIDGET_MAX_HEIGHT, value, unit); }
    public Object getFlexLeft(long unit) { return getFlexValue(ATTR_WIDGET_LEFT, unit); }
    public Object getFlexTop(long unit) { return getFlexValue(ATTR_WIDGET_TOP, unit); }
    public Object getFlexRight(long unit) { return getFlexValue(ATTR_WIDGET_RIGHT, unit); }
    public Object getFlexBottom(long unit) { return getFlexValue(ATTR_WIDGET_BOTTOM, unit); }
    public Object getFlexWidth(long unit) { return getFlexValue(ATTR_WIDGET_WIDTH, unit); }
    public Object getFlexHeight(long unit) { return getFlexValue(ATTR_WIDGET_HEIGHT, unit); }
    public Object getFlexCenterX(long unit) { return getFlexValue(ATTR_WIDGET_CENTERX, unit); }
    public Object getFlexCenterY(long unit) { return getFlexValue(ATTR_WIDGET_CENTERY, unit); }
    public Object getFlexMinWidth(long unit) { return getFlexValue(ATTR_WIDGET_MIN_WIDTH, unit); }
    public Object getFlexMaxWidth(long unit) { return getFlexValue(ATTR_WIDGET_MAX_WIDTH, unit); }
    public Object getFlexMinHeight(long unit) { return getFlexValue(ATTR_WIDGET_MIN_HEIGHT, unit); }
    public Object getFlexMaxHeight(long unit) { return getFlexValue(ATTR_WIDGET_MAX_HEIGHT, unit); }

    /** The widget's weight in a box parent (the "containerWeight" property, 0 when unset). */
    public float getWeight() {
        Object weight = CommonUtil.convertType(super.getTable("containerWeight"), 1);
        return weight instanceof Double ? ((Double) weight).floatValue() : 0f;
    }

    public void setWeight(float weight) {
        if (widgetView != null && widgetView.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            ((android.widget.LinearLayout.LayoutParams) widgetView.getLayoutParams()).weight = weight;
            widgetView.requestLayout();
        }
    }

    /** The opacity property (1 when unset). */
    public float getOpacity() {
        Object opacity = CommonUtil.convertType(super.getTable(ATTR_WIDGET_OPACITY), 1);
        return opacity instanceof Double ? ((Double) opacity).floatValue() : 1f;
    }

    public void setOpacity(float opacity) {
        if (widgetView != null) {
            widgetView.setAlpha(opacity);
        }
    }

    /** The zIndex property (1 when unset). */
    public float getZIndex() {
        Object z = CommonUtil.convertType(super.getTable(ATTR_WIDGET_ZINDEX), 1);
        return z instanceof Double ? ((Double) z).floatValue() : 1f;
    }

    public void setZIndex(float zIndex) {
        if (widgetView != null) {
            widgetView.setZ(zIndex);
        }
    }

    /** The transform property (a kony.ui.AnimationTransform), or nil. */
    public Object getTransform() {
        return super.getTable(ATTR_WIDGET_TRANSFORM);
    }

    /** Shows the transform on the view; anything else than a transform resets the view's. */
    public void setTransform(Object transform) {
        View view = widgetView;
        if (view == null) {
            return;
        }
        if (transform instanceof app.ui.WidgetTransform) {
            app.ui.ViewTransformUtil.applyTransform(view, (app.ui.WidgetTransform) transform);
        } else {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setRotation(0f);
            app.ui.ViewTransformUtil.resetRotation(view);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }
    }

    /** The anchorPoint property ({x, y} fractions of the size), or null. */
    public Object getAnchorPointValues() {
        return getProperty(ATTR_WIDGET_ANCHOR_POINT);
    }

    /** Puts the view's pivot at the anchor point; none puts it in the middle. */
    public void setAnchorPointValues(Object anchorPoint) {
        if (widgetView == null) {
            return;
        }
        float x = 0.5f;
        float y = 0.5f;
        if (anchorPoint instanceof LuaTable) {
            Object ax = CommonUtil.convertType(((LuaTable) anchorPoint).getTable("x"), 1);
            Object ay = CommonUtil.convertType(((LuaTable) anchorPoint).getTable("y"), 1);
            x = ax instanceof Double ? ((Double) ax).floatValue() : x;
            y = ay instanceof Double ? ((Double) ay).floatValue() : y;
        }
        app.ui.ViewTransformUtil.setPivot(widgetView, x, y);
    }

    /** The backgroundColor property (a colour string or a gradient table), or nil. */
    public Object getBackgroundColor() {
        return super.getTable(ATTR_WIDGET_BACKGROUND_COLOR);
    }

    /** The colour an animation of the background starts from: the property's, or the skin's. */
    public Object getDefaultBackgroundColor() {
        Object color = getBackgroundColor();
        if (color != LuaNil.nil) {
            return color;
        }
        Integer skinColor = widgetSkin.backgroundColor;
        return skinColor == null ? null
                : String.format("%06x%02x", skinColor & 0xffffff, skinColor >>> 24);
    }

    /** The border gradient an animation starts from: the property's, or null. */
    public Object getDefaultGradientBorderColor() {
        return getProperty(ATTR_WIDGET_GRADIENT_BORDER);
    }

    public void setBackgroundColor(int color) {
        widgetSkin.backgroundType = null;
        widgetSkin.backgroundColor = color;
        applyWidgetSkin();
    }

    /** A colour (an int, or a colour string); anything else changes nothing. */
    public void setBackgroundColor(Object color) {
        if (color instanceof Integer) {
            setBackgroundColor(((Integer) color).intValue());
        } else if (color instanceof String) {
            setBackgroundColor(app.ui.ColorParser.parseColor(color));
        }
    }

    public void setGradientBackground(int[] colors, int angle, float[] stops) {
        if (colors != null) {
            widgetSkin.backgroundType = Skin.BACKGROUND_MULTI_STEP;
            widgetSkin.gradientColors = colors;
            widgetSkin.gradientStops = stops;
            widgetSkin.gradientAngle = angle;
            applyWidgetSkin();
        }
    }

    public void setGradientBackground(Object colors, int angle, Object stops) {
        setGradientBackground(colors instanceof int[] ? (int[]) colors : getGradientBackgroundColorsFromConstant(colors),
                angle, stops instanceof float[] ? (float[]) stops : getGradientBackgroundColorStopsFromConstant(stops));
    }

    /** The borderColorGradient property, or nil. */
    public Object getGradientBorder() {
        return super.getTable(ATTR_WIDGET_GRADIENT_BORDER);
    }

    public void setGradientBorder(int[] colors, int angle, float[] stops) {
        widgetSkin.borderGradientColors = colors;
        widgetSkin.borderGradientStops = stops;
        widgetSkin.borderGradientAngle = angle;
        applyWidgetSkin();
    }

    public void setGradientBorder(Object colors, int angle, Object stops) {
        setGradientBorder(colors instanceof int[] ? (int[]) colors : getGradientBackgroundColorsFromConstant(colors),
                angle, stops instanceof float[] ? (float[]) stops : getGradientBackgroundColorStopsFromConstant(stops));
    }

    /** The borderWidth property, or nil. */
    public Object getBorderWidth() {
        return super.getTable(ATTR_WIDGET_BORDER_WIDTH);
    }

    /** Border width in dp (a number); anything else changes nothing. */
    public void setBorderWidth(Object width) {
        Object w = CommonUtil.convertType(width, 1);
        if (w instanceof Double) {
            widgetSkin.borderWidth = ((Double) w).intValue();
            applyWidgetSkin();
        }
    }

    /** The borderColor property, or nil. */
    public Object getBorderColor() {
        return super.getTable(ATTR_WIDGET_BORDER_COLOR);
    }

    public void setBorderColor(int color) {
        widgetSkin.borderColor = color;
        applyWidgetSkin();
    }

    public void setBorderColor(Object color) {
        if (color instanceof Integer) {
            setBorderColor(((Integer) color).intValue());
        } else if (color instanceof String) {
            setBorderColor(app.ui.ColorParser.parseColor(color));
        }
    }

    /** The cornerRadius property, or nil. */
    public Object getCornerRadius() {
        return super.getTable(ATTR_WIDGET_CORNER_RADIUS);
    }

    public void setCornerRadius(Object radius) {
        if (radius != null && radius != LuaNil.nil) {
            widgetSkin.cornerRadius = radius;
            applyWidgetSkin();
        }
    }

    /** The angle of a gradient table ({angle: 90}), or -1 when it has none. */
    public static int getGradientBackgroundAngle(Object value) {
        Object angle = value instanceof LuaTable ? CommonUtil.convertType(((LuaTable) value).getTable("angle"), 1) : null;
        return angle instanceof Double ? ((Double) angle).intValue() : -1;
    }

    public static int[] getGradientBackgroundColors(Object value) {
        return value instanceof LuaTable ? getGradientBackgroundColors((LuaTable) value) : null;
    }

    public static float[] getGradientBackgroundColorStops(Object value) {
        return value instanceof LuaTable ? getGradientBackgroundColorStops((LuaTable) value) : null;
    }

    /** Shows the transform (a kony.ui.AnimationTransform), opacity or anchor point on the view. */
    private void applyViewProperty(String key, Object value) {
        if (key.equals(ATTR_WIDGET_TRANSFORM)) {
            if (value instanceof app.ui.WidgetTransform) {
                ((app.ui.WidgetTransform) value).resolve(this);
            }
            setTransform(value);
        } else if (key.equals(ATTR_WIDGET_OPACITY)) {
            setOpacity(getOpacity());
        } else {
            setAnchorPointValues(value);
        }
    }

    /** Shows (1, or any number but 0) or hides (0) the widget, as a visibility step of an animation does. */
    public void setVisible(int visibility) {
        setVisibility(visibility != 0);
    }

    /**
     * Runs a CSS-style keyframe animation (steps in percent of the parent, duration in ms) with
     * the view's own animations, on the main thread once the view is laid out.
     */
    public void startViewAnimation(LuaTable animation, final Object config, final Object callbacks) {
        final android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<app.ui.AnimationProperty>>> steps =
                app.ui.AnimationUtil.parseSteps(animation);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new app.ui.CssViewAnimator(LuaWidget.this).startAnimation(steps, true, config, callbacks);
            }
        });
    }

    public static final String ATTR_WIDGET_BLUR = "blur";
    public boolean mBlurEnabled;
    public float mBlurValue;

    /** Keeps the blur property ({enabled, value}); a widget whose view blurs applies it. */
    public void applyBlurOnView(Object value) {
        mBlurEnabled = false;
        if (value instanceof LuaTable) {
            mBlurEnabled = CommonUtil.convertType(((LuaTable) value).getTable("enabled"), 0) == Boolean.TRUE;
            Object blur = CommonUtil.convertType(((LuaTable) value).getTable("value"), 1);
            mBlurValue = blur instanceof Double ? ((Double) blur).floatValue() : 0;
        }
    }

    /** 1 once the widget's native part (a dialog, a sheet) is built; 0 before and after cleanup. */
    public int initialized;
    /** The widget told when this widget's height changes. */
    public LuaWidget heightChangeListener;

    public void updateHeightChangeListener(LuaWidget listener) {
        heightChangeListener = listener;
    }

    /** Applies a changed property to the native part, on the main thread. */
    protected void dispatchPropertyChange(final Object key, final Object value) {
        if (key instanceof String) {
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    applyProperty((String) key, value);
                }
            });
        }
    }

    /** Names the view with the widget's id (for test automation), when KonyMain.widgetIdsEnabled. */
    public void setWidgetID(View view) {
        if (view != null && getID() != null) {
            view.setTag(getID());
        }
    }

    /** Wires the touch callbacks (onTouchStart, onTouchMove, onTouchEnd: widget, x, y) to the view. */
    public void setWidgetEvents() {
        // Posted: a widget calls this while it makes its view, before widgetView is set.
        KonyMain.postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (widgetView != null) {
                    widgetView.setOnTouchListener(touchEvents);
                }
            }
        });
    }

    private final transient View.OnTouchListener touchEvents = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                int action = event.getActionMasked();
                String name = action == android.view.MotionEvent.ACTION_DOWN ? "onTouchStart"
                        : action == android.view.MotionEvent.ACTION_MOVE ? "onTouchMove"
                        : action == android.view.MotionEvent.ACTION_UP ? "onTouchEnd" : null;
                Object callback = name == null ? null : map.get(name);
                CommonUtil.sendCallback(callback, LuaWidget.this, (double) Math.round(event.getX()),
                        (double) Math.round(event.getY()));
                return false;
            }
        };

    public static final String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
    public static final String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
    public static final String ATTR_WIDGET_PROP_DEPRECATED = "deprecated";

    /** The height the screen leaves for a form's content, in pixels; -1 until it is known. */
    public static int availableScreenHeight = -1;
    /** containerHeight: a percentage of the reference height (-1: none), and its reference mode. */
    public float containerHeight = -1f;
    public int heightReferenceMode;
    /** Whether a containerWeight was given, so setWeight() applies once the view exists. */
    public boolean weightSet;

    /** Applies containerHeight to the view; widgets that size by it override this. */
    protected void updateHeight() {
    }

    /** The margin table as pixels (a percentage of the parent unless marginInPixel is true). */
    public int[] convertMarginsToPixels(Object margins, LuaWidget parent) {
        return convertToScreenPixels(margins, parent, Boolean.TRUE.equals(map.get(ATTR_WIDGET_MARGIN_IN_PIXEL)));
    }

    /** The padding table as pixels (a percentage of the parent unless paddingInPixel is true). */
    public int[] convertPaddingToPixels(Object padding, LuaWidget parent) {
        return convertToScreenPixels(padding, parent, Boolean.TRUE.equals(map.get(ATTR_WIDGET_PADDING_IN_PIXEL)));
    }

    // The members below are those the input widget models (SwitchWidgetModel ...) read.
    public static final String ATTR_WIDGET_HIGHLIGHT_ON_PARENT_FOCUS = "highlightOnParentFocus";
    public static final String ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK = "enableHapticFeedback";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL = "a11yLabel";
    public static final String ATTR_WIDGET_IS_EXTENDED_WIDGET = "isExtendedWidget";
    public static final String ATTR_WIDGET_ANIMATION = "animation";

    /** The constructor's three property tables, as given. */
    public LuaTable mBasicConfig;
    public LuaTable mLayoutConfig;
    public LuaTable mPspConfig;
    /** How a hidden view is hidden: -1 takes away its space (GONE), other values pass through. */
    public int VISIBILITY_MODE = -1;
    /** setWeight was called before the view was made: the view takes the weight when made. */
    public boolean weightRequested;
    public boolean enableHapticFeedback;
    /** In a list row: the row's clone box, and what gives the clicked row's context. */
    public LuaParentWidget rowData;
    public app.ui.RowInfoProvider rowInfoProvider;
    /** In a list row: told when the widget's data changes by the user's hand (a switch slid ...). */
    public SegUIDataChangeListener segUIDataChangeListener;
    public Object mSegUIWidgetDataChangeHolder;

    public interface SegUIDataChangeListener {
        void onWidgetDataChanged(LuaWidget widget, Object holder, LuaTable changedData);
    }

    public void setEnableHapticFeedback(Object value) {
        enableHapticFeedback = Boolean.TRUE.equals(CommonUtil.convertType(value, 0));
    }

    /** The a11yLabel of the accessibility config, or fallback where it has none. */
    public String getAccessibilityLabel(LuaTable config, String fallback) {
        Object label = config.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL);
        return label == LuaNil.nil || label == null ? fallback : label.toString();
    }

    /** The view the automation tools drive. */
    public View getViewForAutomation() {
        return widgetView;
    }

    /** A copy of the widget (see clone). */
    public LuaWidget createClone() {
        Object copy = clone(null);
        return copy instanceof LuaWidget ? (LuaWidget) copy : null;
    }

    public Object createExtendedWidgetClone(LuaWidget source) {
        return source.clone(null);
    }

    public void copyReferanceWidgetProperties(LuaWidget target) {
        target.copyProperties(this);
    }

    public static final String ATTR_WIDGET_ON_TOUCH_CANCEL = "onTouchCancel";
    public static final String ATTR_WIDGET_DRAG_EVENT = "onDrag";

    /** The controller of a template clone or of the component a container is the root of (MVC). */
    public transient LuaTable controller;
    /** Set once the template's events were replaced by its controller's functions. */
    public transient boolean clonedControllerEvents;
    /** A template's cached {doLayout/drag, touch} callback flags (WidgetCloner.getTemplateCallbackFlags). */
    public transient Boolean[] hasTemplateTouch_Dolayout_Registered;
    public transient boolean hasToUpdateModelDataAndEnableControllerClone;
    private transient boolean jsObjectCloneCreated;

    /**
     * Makes the clone reachable from the script: the widget is its own script object, so this marks
     * it made; its children are joined to it by the VM (KonyJavaScriptVM.joinClonedChildren).
     */
    public void createNativeClone(boolean propagateChildrenToParent) {
        jsObjectCloneCreated = true;
    }

    public boolean isJsObjectCloneCreated() {
        return jsObjectCloneCreated;
    }

    /** The event properties a template's controller may supply. */
    public String[] getWidgetDefaultEvents() {
        return new String[]{"onClick", ATTR_WIDGET_ON_TOUCH_START, ATTR_WIDGET_ON_TOUCH_MOVE, ATTR_WIDGET_ON_TOUCH_END,
                ATTR_WIDGET_ON_TOUCH_CANCEL, ATTR_WIDGET_DO_LAYOUT, ATTR_WIDGET_DRAG_EVENT};
    }

    public static final String ATTR_WIDGET_SWIPE_MOVE = "swipeMove";

    /** The kinds of widget a list row template holds; its reset properties are kept per kind. */
    public enum n {
        BOX, FLEX, LINE, LABEL, BUTTON, IMAGE, TEXTBOX, TEXTAREA, SWITCH, OTHER
    }

    /** The kind of this widget, from its type. */
    public n getSegUIWidgetType() {
        String type = getType();
        if ("FlexContainer".equals(type) || "FlexScrollContainer".equals(type)) {
            return n.FLEX;
        } else if ("Box".equals(type) || "HBox".equals(type) || "VBox".equals(type)) {
            return n.BOX;
        } else if ("Line".equals(type)) {
            return n.LINE;
        } else if ("Label".equals(type)) {
            return n.LABEL;
        } else if ("Button".equals(type)) {
            return n.BUTTON;
        } else if ("Image2".equals(type) || "Image".equals(type)) {
            return n.IMAGE;
        } else if ("TextBox2".equals(type)) {
            return n.TEXTBOX;
        } else if ("TextArea2".equals(type)) {
            return n.TEXTAREA;
        } else if ("Switch".equals(type)) {
            return n.SWITCH;
        }
        return n.OTHER;
    }

    /** A copy of the widget (a container with copies of its children) under the parent: a row's clone box. */
    public LuaWidget cloneWidget(LuaWidget aParent) {
        Object copy = clone(null);
        if (!(copy instanceof LuaWidget)) {
            return null;
        }
        ((LuaWidget) copy).setParent(aParent);
        ((LuaWidget) copy).setSegUIWidgetType();
        return (LuaWidget) copy;
    }

    /** False from animate() until the widget's animation has ended (automation waits on it). */
    public transient volatile boolean animationIsDone = true;

    private transient Object[] pendingAnimation;

    /** With animateNow false the animation is kept until applyAnimationButDontStart builds it (list rows). */
    public void setAnimation(Object animation, Object config, Object callbacks, boolean animateNow) {
        if (animateNow) {
            setAnimation(animation, config, callbacks);
            return;
        }
        animationObject = animation;
        pendingAnimation = new Object[]{animation, config, callbacks};
    }

    /** Builds the kept animation's animator (on the calling thread) without starting it; getAnimationObject gives it. */
    public void applyAnimationButDontStart() {
        Object[] pending = pendingAnimation;
        pendingAnimation = null;
        runningAnimator = null;
        if (pending == null) {
            return;
        }
        Object steps = pending[0] instanceof LuaTable && !(pending[0] instanceof LuaWidget)
                ? app.ui.AnimationUtil.parseStepsFromObject(pending[0]) : pending[0];
        if (!(steps instanceof android.util.SparseArray)) {
            return;
        }
        widgetSkin = copySkin(getSkin());
        android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<app.ui.AnimationProperty>>> map =
                (android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<app.ui.AnimationProperty>>>) steps;
        animatedProperties.clear();
        for (int i = 0; i < map.size(); i++) {
            if (map.valueAt(i).size() > 0) {
                animatedProperties.add(map.keyAt(i));
            }
        }
        app.ui.PropertyWidgetAnimator animator = new app.ui.PropertyWidgetAnimator(this);
        runningAnimator = animator;
        animator.startAnimation((android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<app.ui.AnimationProperty>>>) steps,
                false, pending[1], pending[2]);
    }

    /** A copy of the skin's background, border and corner values (the values animations change). */
    public Skin getClonedSkin(Skin skin) {
        return copySkin(skin);
    }

    /** In a list row: the clone box the widget belongs to, and what gives the clicked row's context. */
    public void setWidgetInSegUIEventListener(app.ui.RowInfoProvider provider, LuaParentWidget cloneBox) {
        rowInfoProvider = provider;
        rowData = cloneBox;
    }

    /** In a list row: the listener told when the user changes the widget's data, and the row's holder. */
    public void setWidgetInSegUIDataChageListener(final app.ui.ArEventListener listener, app.ui.WidgetRowData holder) {
        mSegUIWidgetDataChangeHolder = holder;
        segUIDataChangeListener = listener == null ? null : new SegUIDataChangeListener() {
            @Override
            public void onWidgetDataChanged(LuaWidget widget, Object changeHolder, LuaTable changedData) {
                listener.handleSceneEvent(widget, (app.ui.WidgetRowData) changeHolder, changedData);
            }
        };
    }

    /** A recycled row widget takes back the template widget's values of the given properties. */
    public void resetWidget(LuaWidget template, java.util.HashSet<String> properties) {
        if (template == null || properties == null) {
            return;
        }
        for (String property : properties) {
            setTable(property, template.getTable(property));
        }
    }

    /** True once the widget's swipe move (swipeMove) is registered with its row. */
    public boolean bIsSwipgeGestureRegistered;

    /** Registers the widget's swipe move with its row's clone box, which resets it when the row is reused. */
    public void setSegUISwipeConfigGestures() {
        LuaParentWidget box = rowData != null ? rowData
                : parentWidget instanceof LuaParentWidget ? (LuaParentWidget) parentWidget : null;
        if (box != null) {
            box.addSwipeMoveWidget(this);
        }
        bIsSwipgeGestureRegistered = true;
    }

    /** The current value of the widget's default property (getWidgetDefaultProperty). */
    public Object getWidgetDefaultPropertyValue(String property) {
        return getTable(property);
    }
    public static final String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
    public static final String ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES = "focusStateSkinProperties";
    public static final String ATTR_WIDGET_SHADOW_DEPTH = "shadowDepth";
    public static final String ATTR_WIDGET_SHADOW_TYPE = "shadowType";
    /** The platform table of the constructor, kept in the widget's table. */
    public static final String ATTR_WIDGET_PLATFORMSPECIFIC = "pspConfig";

    /**
     * A content alignment (1-9, a 3x3 grid read row by row) mirrored left to right where the
     * locale is right-to-left and the widget does not retain its content alignment.
     */
    public int swapContentAlignmentForRTL(int alignment) {
        if (retainContentAlignment || android.text.TextUtils.getLayoutDirectionFromLocale(
                java.util.Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL) {
            return alignment;
        }
        switch (alignment) {
            case 1: case 4: case 7:
                return alignment + 2;
            case 3: case 6: case 9:
                return alignment - 2;
            default:
                return alignment;
        }
    }

    /**
     * The text read out for a widget: the accessibility config's a11yLabel, the value and its
     * a11yHint joined; "" for no config, null when a11yHidden is true.
     */
    public static String buildAccessibilityText(LuaTable config, String value) {
        if (config == null) {
            return "";
        }
        Object hidden = config.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
        if (Boolean.TRUE.equals(hidden)) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        Object label = config.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL);
        if (label != LuaNil.nil) {
            text.append(label);
        }
        if (value != null) {
            text.append(value);
        }
        Object hint = config.getTable("a11yHint");
        if (hint != LuaNil.nil) {
            text.append(hint);
        }
        return text.toString();
    }

    /*
     * The animated skin values (widgetSkin) with one value changed, for a widget whose own view
     * applies the skin (a text field's unfocused skin) instead of this class's background.
     */

    /** With the background colour (an int or a colour string). */
    public Skin getSkin(Object color) {
        Integer c = color instanceof Integer ? (Integer) color : app.ui.ColorParser.toColor(color);
        if (c != null) {
            widgetSkin.backgroundType = null;
            widgetSkin.backgroundColor = c;
        }
        return widgetSkin;
    }

    /** With the background gradient. */
    public Skin getSkin(int[] colors, int angle, float[] stops) {
        if (colors != null) {
            widgetSkin.backgroundType = Skin.BACKGROUND_MULTI_STEP;
            widgetSkin.gradientColors = colors;
            widgetSkin.gradientStops = stops;
            widgetSkin.gradientAngle = angle;
        }
        return widgetSkin;
    }

    /** With the border gradient. */
    public Skin getGradientBorderSkin(int[] colors, int angle, float[] stops) {
        widgetSkin.borderGradientColors = colors;
        widgetSkin.borderGradientStops = stops;
        widgetSkin.borderGradientAngle = angle;
        return widgetSkin;
    }

    /** With the border colour (an int or a colour string). */
    public Skin getGradientBorderSkin(Object color) {
        Integer c = color instanceof Integer ? (Integer) color : app.ui.ColorParser.toColor(color);
        if (c != null) {
            widgetSkin.borderColor = c;
        }
        return widgetSkin;
    }

    /** With the border width in dp (a number). */
    public Skin getUpdatedSkinWithBorderWidth(Object width) {
        Object w = CommonUtil.convertType(width, 1);
        if (w instanceof Double) {
            widgetSkin.borderWidth = ((Double) w).intValue();
        }
        return widgetSkin;
    }

    /** With the corner radius. */
    public Skin getUpdatedSkinWithCornerRadius(Object radius) {
        if (radius != null && radius != LuaNil.nil) {
            widgetSkin.cornerRadius = radius;
        }
        return widgetSkin;
    }
}

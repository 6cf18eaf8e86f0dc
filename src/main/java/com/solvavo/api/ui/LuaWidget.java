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

    /** 1 once the widget's native part (a dialog, a sheet) is built; 0 before and after cleanup. */
    public int initialized;
    /** The handle of the widget's script object (0 when made from Java). */
    public long jsObject;
    /** The widget told when this widget's height changes. */
    public LuaWidget heightChangeListener;

    public long getJSObject() {
        return jsObject;
    }

    /** Releases the widget's native part; the view is made again on next use. */
    public void cleanup() {
        releaseView();
    }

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

    public static final String ATTR_WIDGET_PADDING = "padding";
    /** True once left and right (and the paddings) were swapped for a right-to-left layout. */
    public boolean isLayoutSwaped;

    /** True when the layout runs right to left (the locale's direction), so left and right swap. */
    public boolean isMirroringFlexPropertiesRequiredForRTL() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
    }

    /** Swaps the left and right flex properties. */
    public void swapLeftAndRightProperties() {
        Object left = super.getTable(ATTR_WIDGET_LEFT);
        Object right = super.getTable(ATTR_WIDGET_RIGHT);
        super.setTable(ATTR_WIDGET_LEFT, right);
        super.setTable(ATTR_WIDGET_RIGHT, left);
        isLayoutSwaped = true;
    }

    /** Paddings {left, top, right, bottom} with left and right swapped; other values as they are. */
    public Object swapRTLPaddingValues(Object padding) {
        if (!(padding instanceof LuaTable) || ((LuaTable) padding).size() < 4) {
            return padding;
        }
        LuaTable from = (LuaTable) padding;
        LuaTable swapped = new LuaTable();
        swapped.add(from.getTable(2.0));
        swapped.add(from.getTable(1.0));
        swapped.add(from.getTable(0.0));
        swapped.add(from.getTable(3.0));
        return swapped;
    }

    /** Takes the layout state of the widget a clone is made of (its properties are copied apart). */
    public void copyProperties(LuaWidget from) {
        layoutType = from.layoutType;
        isLayoutSwaped = from.isLayoutSwaped;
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
                if (callback instanceof com.solvavo.vm.Function) {
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    android.os.Bundle data = new android.os.Bundle();
                    data.putSerializable("key0", LuaWidget.this);
                    data.putSerializable("key1", (double) Math.round(event.getX()));
                    data.putSerializable("key2", (double) Math.round(event.getY()));
                    msg.setData(data);
                    KonyMain.E().sendMessage(msg);
                }
                return false;
            }
        };
}

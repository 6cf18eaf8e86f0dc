/*
 * Shows an Android toast for a scripted widget, either as plain text or as a view built from a
 * template widget filled with data. Properties arrive through the constructor's config table or
 * later through setTable. Both store the raw value in the parent table and cache a converted copy
 * in fields such as text, longDuration, gravity, template, widgetDataMap and data. show() reads
 * those fields at display time: updateOffsets resolves the alignConfig x and y against the current
 * screen, then showToast or showTemplateToast builds the toast through ToastWrapper and records an
 * automation string in the table. Setting a template collects its widget ids, which
 * applyWidgetData later uses to push data into matching children.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;

import app.ui.FlexLayout;
import app.ui.I18nResolver;
import app.ui.MvcUtils;
import ny0k.ToastWrapper;

/**
 * Represents the Toast widget. Shows either a plain text toast or a toast built
 * from a template widget, configured through its properties.
 * <p>
 * Every property change goes through {@link #setTable(Object key, Object value)},
 * which calls super.setTable(key, value) first and then updates the local state.
 */

public class ToastWidget extends LuaWidget {

    public ToastWidget(LuaTable basicConfig) {
        // The second argument is the size of the config's map, or 0 when the config is null.
        super(0, basicConfig != null ? basicConfig.map.size() : 0, 1.0F, true);
        Object mappedValue;
        mappedValue = basicConfig.getTable("text");
        value = mappedValue;
        if (mappedValue != LuaNil.nil) {
            super.setTable("text", value);
            // The value is converted with defaultText as the fallback and cached as the string a
            // plain toast shows.
            value = CommonUtil.convertToType(value, 2, defaultText);
            text = value.toString();
        }

        mappedValue = basicConfig.getTable("duration");
        value = mappedValue;
        if (mappedValue != LuaNil.nil) {
            super.setTable("duration", value);
            value = CommonUtil.convertToType(value, 1, 0);
            // Only a duration of exactly 1 maps to 1; any other number, such as 2 or 0.5, gives 0.
            this.longDuration = ((Double) value) == 1 ? 1 : 0;

        }

        mappedValue = basicConfig.getTable("alignConfig");
        value = mappedValue;
        if (mappedValue != LuaNil.nil) {
            super.setTable("alignConfig", value);
            // Only gravity is taken from the table here; offsetX and offsetY are resolved from its
            // x and y later, by updateOffsets at show time.
            if (value instanceof LuaTable) {
                value = ((LuaTable) value).getTable("gravity");
                // The fallback for gravity is Gravity.CENTER.
                value = CommonUtil.convertToType(value, 1, Double.valueOf(Gravity.CENTER));
                this.gravity = ((Double) value).intValue();
            } else {
                this.gravity = Gravity.CENTER;
                this.offsetX = 0;
                this.offsetY = 0;
            }

        }

        mappedValue = basicConfig.getTable("template");
        value = mappedValue;
        if (mappedValue != LuaNil.nil) {
            // A template given as a string is resolved to its widget first
            if (value instanceof String) {
                value = MvcUtils.parseTemplate(value);
            }
            super.setTable("template", value);
            // Passing the current template lets applyTemplate ignore a repeat of the same widget.
            applyTemplate(value, this.template);
        }

        mappedValue = basicConfig.getTable("widgetDataMap");
        value = mappedValue;
        if (mappedValue != LuaNil.nil) {
            super.setTable("widgetDataMap", value);
            this.widgetDataMap = (LuaTable) value;
        }

        mappedValue = basicConfig.getTable("data");
        value = mappedValue;
        if (mappedValue != LuaNil.nil) {
            super.setTable("data", value);
            this.data = (LuaTable) value;
        }

        mappedValue = basicConfig.getTable("showOnlyInForeground");
        value = mappedValue;
        if (mappedValue != LuaNil.nil) {
            super.setTable("showOnlyInForeground", value);
            // A value that does not convert to a boolean leaves the flag unchanged.
            mappedValue = CommonUtil.convertToBoolean(value);
            value = mappedValue;
            if (mappedValue != null) {
                showOnlyInForeground = (Boolean) value;
            }
        }
        Context context = KonyMain.getAppContext();
        // The wrapper is built from the application context, so it exists even when no activity is
        // present.
        toastHelper = new ToastWrapper(context);
    }

    /**
     * Switches the toast to a new template widget; values that are not parent widgets, and the
     * template already in use, are ignored. The old template is detached from the script VM before
     * the new one is stored, its ids are collected and it is attached.
     */
    private void applyTemplate(Object t, LuaParentWidget previousTemplate) {
        if (!(t instanceof LuaParentWidget)) {
            return;
        }
        LuaParentWidget ntemp = (LuaParentWidget) t;
        if (ntemp == previousTemplate) {
            return;
        }
        if (previousTemplate != null) {
            ((KonyJavaScriptVM) KonyMain.getScriptVM()).detachTemplate(this, previousTemplate);
        }
        this.template = ntemp;
        // Ids from the previous template are dropped, so data binding only sees the new template's
        // widgets.
        if (this.widgetIds != null) {
            this.widgetIds.clear();
        }
        collectWidgetIds(this.template);
        ((KonyJavaScriptVM) KonyMain.getScriptVM()).attachTemplate(this, (LuaParentWidget) t);
    }

    /*
     * returns screen height that can be used inside the active container.
     */
    private int getScreenHeight() {
        // Reads the metrics of the current activity's display, which must be an AppCompatActivity,
        // and subtracts screenHeightOffset; for example, 1920 pixels minus an offset of 80 gives
        // 1840.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity) KonyMain.getActContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels - KonyMain.screenHeightOffset;
    }

    /*
     * returns the screen width in pixels.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity) KonyMain.getActContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Shows a plain text toast. With restrictEmpty set, blank text such as "   " trims to empty,
     * and then nothing is shown, no offsets are updated and no automation string is recorded.
     */
    private void showToast(boolean restrictEmpty, int duration, String txt) {
        boolean finalDisplayText = !restrictEmpty || !txt.trim().isEmpty();
        if (finalDisplayText) {
            // Offsets must be resolved before setPosition reads them.
            updateOffsets();
            // The parts are joined without separators; for example, text "Hi", duration 0, gravity
            // 17, offsets 0 and 0 and flag false give "Hi01700false".
            automationProperty = txt + duration + gravity + offsetX + offsetY + showOnlyInForeground;
            super.setTable("automationProperty", automationProperty);
            toastHelper.makeToast(txt, duration);
            // The position is applied only when the target or the device SDK is 29 or lower
            if (KonyMain.targetSdkVersion <= 29 || Build.VERSION.SDK_INT <= 29) {
                toastHelper.setPosition(gravity, offsetX, offsetY);
            }
            toastHelper.show();
        }
    }

    /**
     * Wraps the template widget, fills the wrapper with data when data is given, and shows its
     * view as the toast. Unlike showToast, the position is always applied.
     */
    private void showTemplateToast(Object templateObj, int duration, LuaTable data) {
        // This must run first, because it also refreshes screenHeight, which the FlexLayout height
        // override below uses.
        updateOffsets();
        LuaParentWidget luaWidget = (LuaParentWidget) templateObj;

        LuaWidget childWrapParent = luaWidget.wrapWidget(null);

        if (data != null) {
            // Data is bound to the wrapper returned by wrapWidget, not to templateObj itself.
            applyWidgetData((LuaParentWidget) childWrapParent, data.map);
        }

        View customView = childWrapParent.getWidget();
        if (customView instanceof FlexLayout) {
            ((FlexLayout) customView).setTemplate(true);
            ((FlexLayout) customView).setHeightOverride(screenHeight);
        }
        // Used for automation
        automationProperty = templateObj.toString() +duration + gravity + offsetX + offsetY + showOnlyInForeground;
        super.setTable("automationProperty", automationProperty);
        toastHelper.makeViewToast(customView, duration);
        toastHelper.setPosition(gravity, offsetX, offsetY);
        toastHelper.show();
    }

    private void collectWidgetIds(LuaParentWidget aTemplate) {
        if (this.widgetIds == null) {
            this.widgetIds = new LinkedHashSet<>();
        }
        // The set is emptied in applyTemplate before collection starts. A null template adds nothing.
        if (aTemplate == null) {
            return;
        }
        ArrayList<LuaWidget> templateBoxWidgets = aTemplate.children;
        int noOfWidgets = aTemplate.children.size();
        for (int i = 0; i < noOfWidgets; i++) {
            LuaWidget aChild = templateBoxWidgets.get(i);
            if (aChild instanceof LuaParentWidget) {
                collectWidgetIds((LuaParentWidget) aChild);
            }
            aChild.setSegUIWidgetType();
            String widgetId = (String) aChild.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
            this.widgetIds.add(widgetId);
        }
        this.widgetIds.add(aTemplate.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
    }

    /**
     * Binds data to the template's children: widgetDataMap maps each widget id to a key in data,
     * and the value found under that key is applied to the child with that id. Any table stored in
     * data under the template's own id is then applied to the template.
     */
    private void applyWidgetData(LuaParentWidget toastTemplate, Hashtable data) {
        Object childwidget;
        if (this.widgetDataMap != null) {
            Hashtable widgetdatamap = this.widgetDataMap.map;
            for (String widgetid : this.widgetIds) {
                Object datavalue;
                Object datakey;
                childwidget = toastTemplate.getTable(widgetid);
                // Ids that do not resolve to a widget in this template are skipped.
                if (childwidget == null || childwidget == LuaNil.nil || !(childwidget instanceof LuaWidget)) {
                    continue;
                }
                LuaWidget child = (LuaWidget) childwidget;
                String childWidgetType = child.getType().intern();
                // Only these widget types take data; widgets of any other type are left as they
                // are.
                if (!(childWidgetType.equals("Label") || childWidgetType.equals("RichText") || childWidgetType.equals(
                        "Button") || childWidgetType.equals("Image") || childWidgetType.equals("Image2")))
                    continue;
                datakey = widgetdatamap.get(widgetid);
                if (datakey == null)
                    continue;
                datavalue = data.get(datakey);
                // A missing value hides the child unless it is a parent widget, and nothing else
                // is applied to it.
                if (datavalue == null || datavalue == LuaNil.nil) {
                    datavalue = new LuaTable();
                    if (!(child instanceof LuaParentWidget)) {
                        child.setVisibility(false);
                    }
                    continue;
                }
                // A table is treated as property metadata; any other value is set as the child's
                // default property.
                if (datavalue instanceof LuaTable) {
                    LuaTable metadatavalue = (LuaTable) datavalue;
                    applyMetadata(child, metadatavalue);
                } else {
                    child.setTable(child.getWidgetDefaultProperty(), datavalue);
                }
                // Visibility is adjusted only for a child whose isVisible property is true after
                // the data above was applied; an empty string value then hides a non-input widget.
                if ((Boolean) child.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) {
                    if (datavalue.equals("") && !child.isInputWidget()) {
                        child.setVisibility(false);
                    } else {
                        child.setVisibility(true);
                    }
                }
            }
        }
        // Template-level metadata is applied last, whether or not widgetDataMap is set.
        String templateId = (String) toastTemplate.getTable(LuaWidget.ATTR_WIDGET_ID);
        childwidget = data.get(templateId);
        if (childwidget instanceof LuaTable) {
            LuaTable metadatavalue = (LuaTable) childwidget;
            applyMetadata(toastTemplate, metadatavalue);
        }
    }

    /**
     * Copies each metadata entry onto the widget. visible and isVisible both set isVisible, an
     * i18n key is resolved and stored as the label text, and a JS null value is stored as null.
     */
    private void applyMetadata(LuaTable wid, LuaTable metadata) {

        java.util.Enumeration<Object> keys = metadata.map.keys();
        Object key = null;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            // The reference comparisons below depend on the key being interned.
            key = ((String) key).intern();
            if (key == LuaWidget.ATTR_WIDGET_VISIBLE || key == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
                wid.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, metadata.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_ENABLE) {
                wid.setTable(LuaWidget.ATTR_WIDGET_ENABLE, metadata.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_Label_I18NKEY) {
                wid.setTable(LuaWidget.ATTR_WIDGET_LABEL, I18nResolver.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{metadata.getTable(key)}));
            } else {
                Object value = metadata.getTable(key);
                if (value == JSNull.jsNull) {
                    wid.setTable(key, null);
                } else {
                    wid.setTable(key, value);
                }
            }
        }
    }

    /**
     * draws the Toast at the configured x and y location
     */
    public void show() {
        // Checks if toast widget is to be configured to display in foreground
        // mode only.
        boolean isShow = true;

        if (showOnlyInForeground) {
            // Foreground means appState equals 1; in any other state a foreground-only toast is
            // dropped.
            boolean isForeGround = KonyMain.appState == 1 ? true : false;
            isShow = isForeGround;
        }
        if (isShow) {
            if (KonyMain.getActContext() != null) {
                // The table's template value decides the kind of toast; a value that is not a
                // parent widget gives a text toast.
                Object t = super.getTable("template");
                if (t instanceof LuaParentWidget) {
                    showTemplateToast(t, longDuration, this.data);
                } else {
                    // Passing true means blank text shows nothing.
                    showToast(true, longDuration, this.text);
                }
            } else {
                // No activity context: only a text toast can be shown
                showToast(true, longDuration, this.text);
            }
        }
    }

    @Override
    public String getType() {
        return "Toast";
    }

    /**
     * The toast is not part of the view tree: its id, parent, children, view and properties are
     * all reported as null, and the setters below do nothing.
     */
    @Override
    public String getID() {
        return null;
    }

    @Override
    public LuaWidget getParent() {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public View getWidget() {
        return null;
    }

    @Override
    public Object getProperty(String propertyID) {
        return null;
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    @Override
    public LuaWidget getChildWidget(String ID) {
        return null;
    }

    @Override
    public void setWeight() {
    }

    @Override
    public void setEnabled(boolean enable) {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void setVisibility(boolean visible) {
    }

    @Override
    public void setFontColor(Object[] val) {
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // String literals are interned, so after intern() the == checks below match keys with
        // equal text; any other key is only stored by super.setTable.
        key = ((String) key).intern();
        if (key == "text") {
            value = CommonUtil.convertToType(value, 2, defaultText);
            this.text = value.toString();
        } else if (key == "duration") {
            value = CommonUtil.convertToType(value, 1, 0);
            this.longDuration = ((Double) value) == 1 ? 1 : 0;
        } else if (key == "alignConfig") {
            // Setting alignConfig resets gravity and offsets first, so a value that is not a table
            // restores the centered default with zero offsets.
            this.gravity = Gravity.CENTER;
            this.offsetX = 0;
            this.offsetY = 0;
            if (value != LuaNil.nil && value instanceof LuaTable) {
                value = ((LuaTable) value).getTable("gravity");
                value = CommonUtil.convertToType(value, 1, Double.valueOf(Gravity.CENTER));
                this.gravity = ((Double) value).intValue();
            }
        } else if (key == "template") {
            // A template given as a string is resolved to its widget first
            if (value instanceof String) {
                value = MvcUtils.parseTemplate(value);
            }
            // The parent table keeps the value as passed, so a string template stays a string
            // there while this.template holds the parsed widget.
            applyTemplate(value, this.template);
        } else if (key == "widgetDataMap") {
            // A null or nil value clears the map, and applyWidgetData then only applies the
            // template's own metadata.
            if (value == null || value == LuaNil.nil) {
                this.widgetDataMap = null;
            } else {
                this.widgetDataMap = (LuaTable) value;
            }
        } else if (key == "data") {
            // Nil clears the data, and showTemplateToast then skips data binding.
            if(value != LuaNil.nil) {
                this.data = (LuaTable) value;
            } else {
                this.data = null;
            }
        }
        else if (key == "showOnlyInForeground") {
            value = CommonUtil.convertToBoolean(value);
            if (value != null) {
                showOnlyInForeground = (Boolean) value;
            }
        }
    }

    /*
     * resolves the x and y offsets of alignConfig against the screen dimensions.
     */
    public void updateOffsets() {
        // Offsets are resolved against the activity's display each time a toast is shown, so they
        // follow the current screen size.
        if (KonyMain.getActContext() != null) {
            screenWidth = getScreenWidth();
            screenHeight = getScreenHeight();
            value = super.getTable("alignConfig");
            if (value != LuaNil.nil && value instanceof LuaTable) {
                // x is resolved against screenWidth and y against screenHeight; a dimension of -1
                // is replaced by 100.
                long x = FlexLayout.SizeSpec.parseSize(((LuaTable) value).getTable("x"));
                this.offsetX = (int) FlexLayout.SizeSpec.resolveSize(x, 805306368L,
                        screenWidth == -1 ? 100 : screenWidth);

                long y = FlexLayout.SizeSpec.parseSize(((LuaTable) value).getTable("y"));
                this.offsetY = (int) FlexLayout.SizeSpec.resolveSize(y, 805306368L,
                        screenHeight == -1 ? 100 : screenHeight);
            }
        } else {
            // Without an activity, offsets fall back to zero.
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    /**
     * Ignores orientation changes.
     *
     * @param state : Orientation State
     */
    @Override
    public void handleOrientationChange(int state) {
    }

    /**
     * Fallback used when the text value is converted.
     */
    String defaultText = "";
    /**
     * Set by updateOffsets; screenHeight also becomes the template view's height override.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    ToastWrapper toastHelper;
    String text = "";
    /**
     * This value is always 0 or 1 and is passed to ToastWrapper as the duration.
     */
    int longDuration = 0;
    /**
     * Gravity and the offsets default to a centered toast with no shift.
     */
    int gravity = Gravity.CENTER;
    int offsetX = 0;
    int offsetY = 0;
    boolean showOnlyInForeground = false;
    /**
     * Maps widget ids in the template to keys in data.
     */
    LuaTable widgetDataMap
            = null;
    LuaParentWidget template
            = null;
    LuaTable data = null;
    /**
     * Ids of the current template's widgets, in the order collectWidgetIds found them.
     */
    private LinkedHashSet<String> widgetIds
            = null;
    /**
     * Scratch value shared by the constructor and updateOffsets.
     */
    Object value = null;
    /**
     * Description of the last toast shown, mirrored into the table for automation.
     */
    String automationProperty = null;
    /**
     * Names of the properties this widget handles, matching the literals compared in setTable.
     */
    public static String textKey = "text";
    public static String durationKey = "duration";
    public static String gravityKey = "gravity";
    public static String xKey = "x";
    public static String yKey = "y";
    public static String templateKey = "template";
    public static String alignConfigKey = "alignConfig";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String dataKey = "data";
    public static String showOnlyInForegroundKey = "showOnlyInForeground";
    public static String automationPropertyKey = "automationProperty";
}

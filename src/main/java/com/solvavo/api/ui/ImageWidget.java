package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * An image (kony.ui.Image2): the drawable named by src, and over it the overlay widgets that
 * addOverlayWidgets adds, laid out by their flex properties (left, top, width ...) over the image.
 */
public class ImageWidget extends LuaWidget {
    public static final String ATTR_SRC = "src";

    /** Holds the overlay widgets; its view lies over the image. */
    private final FlexContainer overlay = new FlexContainer();
    private transient ImageView imageView;

    public ImageWidget() {
        overlay.setTable("defaultUnitSize", "dp");
    }

    @Override
    public String getType() {
        return "Image2";
    }

    @Override
    protected View createView() {
        FrameLayout frame = new FrameLayout(KonyMain.getActContext());
        imageView = new ImageView(KonyMain.getActContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View overlayView = overlay.getWidget();
        frame.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (key.equals(ATTR_SRC) && imageView != null) {
            imageView.setImageDrawable(value instanceof String ? Skin.getDrawableByName((String) value) : null);
        }
    }

    /** A template's data for an image is its src. */
    @Override
    public String getWidgetDefaultProperty() {
        return ATTR_SRC;
    }

    /** The overlay widgets, in the order they were added. */
    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return new ArrayList<LuaWidget>(overlay.children);
    }

    @Override
    public Object[] invokeApi(String api, Object[] args) {
        if (api.equals("addOverlayWidgets")) {
            Object[] widgets = widgetArgs(args, api);
            overlay.add(widgets);
            for (Object w : widgets) {
                // The script sees the image as the overlay widget's parent.
                ((LuaWidget) w).map.put(ATTR_WIDGET_PARENT, this);
            }
        } else if (api.equals("removeOverlayWidgets")) {
            for (Object w : widgetArgs(args, api)) {
                if (overlay.children.contains(w)) {
                    overlay.removeChildWidget(w, LuaNil.nil);
                }
            }
        } else {
            return super.invokeApi(api, args);
        }
        return null;
    }

    /** The widgets of the first argument: an array of widgets, or one widget; else error 11001. */
    private static Object[] widgetArgs(Object[] args, String api) {
        Object first = args.length > 0 ? args[0] : LuaNil.nil;
        Object[] widgets = first instanceof LuaWidget ? new Object[]{first}
                : first instanceof LuaTable ? ((LuaTable) first).list.toArray() : null;
        if (widgets == null) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": an array of widgets is expected");
        }
        for (Object w : widgets) {
            if (!(w instanceof LuaWidget)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": an array of widgets is expected");
            }
        }
        return widgets;
    }
}

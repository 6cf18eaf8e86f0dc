package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * A label (kony.ui.Label) shown by a KonyLabel: its text with the skin's font, background and
 * border, the line limit with its truncation, the text style and the content alignment.
 */
public class LabelWidget extends LuaWidget {
    public static final String ATTR_MAX_LINES = "maxNumberOfLines";
    public static final String ATTR_TRUNCATE = "textTruncatePosition";
    public static final String ATTR_TEXT_STYLE = "textStyle";
    public static final String ATTR_CONTENT_ALIGNMENT = "contentAlignment";
    public static final String ATTR_PADDING = "padding";
    public static final String ATTR_PADDING_IN_PIXEL = "paddingInPixel";

    @Override
    public String getType() {
        return "Label";
    }

    @Override
    protected View createView() {
        KonyLabel view = new KonyLabel(KonyMain.getActContext());
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (!(widgetView instanceof KonyLabel)) {
            return;
        }
        KonyLabel label = (KonyLabel) widgetView;
        if (key.equals(ATTR_WIDGET_TEXT)) {
            label.setLabelText(value == null || value == LuaNil.nil ? "" : value.toString());
        } else if (key.equals(ATTR_MAX_LINES) || key.equals(ATTR_TRUNCATE)) {
            label.setMaxLinesWithTruncate((Double) CommonUtil.convertType(super.getTable(ATTR_MAX_LINES), 1),
                    (Double) CommonUtil.convertType(super.getTable(ATTR_TRUNCATE), 1));
        } else if (key.equals(ATTR_TEXT_STYLE) && value instanceof LuaTable) {
            label.setTextStyle((LuaTable) value);
        } else if (key.equals(ATTR_CONTENT_ALIGNMENT)) {
            label.setTextGravity(toGravity(value));
        } else if (key.equals(ATTR_PADDING) || key.equals(ATTR_PADDING_IN_PIXEL)) {
            int[] padding = getPadding();
            if (padding != null) {
                label.setEnabled2(Boolean.TRUE.equals(super.getTable(ATTR_PADDING_IN_PIXEL)));
                label.setPaddingValues(padding);
                followParentWidth(label);
            }
        }
    }

    /** The padding {left, top, right, bottom}: in percent of the parent's width, or in pixels with paddingInPixel. */
    int[] getPadding() {
        Object value = super.getTable(ATTR_PADDING);
        if (!(value instanceof LuaTable) || ((LuaTable) value).list.size() < 4) {
            return null;
        }
        int[] padding = new int[4];
        for (int i = 0; i < 4; i++) {
            Object d = CommonUtil.convertType(((LuaTable) value).list.get(i), 1);
            padding[i] = d instanceof Double ? ((Double) d).intValue() : 0;
        }
        return padding;
    }

    /**
     * Gives the view its padding in pixels: as they are (in pixels), or, in percent, from the
     * parent's width now and each time the parent's width changes (setIndex takes a width: 100
     * keeps pixel values as they are).
     */
    void followParentWidth(final app.ui.ViewStateCallback view) {
        final View v = (View) view;
        View parent = v.getParent() instanceof View ? (View) v.getParent() : null;
        view.setIndex(view.isActive() ? 100 : parent == null ? 0 : parent.getWidth());
        if (widthListener == null) {
            widthListener = new View.OnLayoutChangeListener() {
                private int width = -1;

                @Override
                public void onLayoutChange(View changed, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    View p = changed.getParent() instanceof View ? (View) changed.getParent() : null;
                    if (p != null && !view.isActive() && p.getWidth() != width) {
                        width = p.getWidth();
                        view.setIndex(width);
                    }
                }
            };
            v.addOnLayoutChangeListener(widthListener);
        }
    }

    private transient View.OnLayoutChangeListener widthListener;

    @Override
    protected void applySkin(Skin skin) {
        if (widgetView instanceof KonyLabel) {
            KonyLabel label = (KonyLabel) widgetView;
            label.setOffFocusSkin(skin);
            label.refreshAppearance();
        } else {
            super.applySkin(skin);
        }
    }

    /**
     * The content alignment constants 1..9 (top-left, top-center, top-right, middle-left ...,
     * bottom-right) as a gravity; any other value centres the text vertically at the start.
     */
    static int toGravity(Object value) {
        Object d = CommonUtil.convertType(value, 1);
        int a = d instanceof Double ? ((Double) d).intValue() : 0;
        if (a < 1 || a > 9) {
            return Gravity.CENTER_VERTICAL | Gravity.START;
        }
        int[] vertical = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        int[] horizontal = {Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END};
        return vertical[(a - 1) / 3] | horizontal[(a - 1) % 3];
    }
}

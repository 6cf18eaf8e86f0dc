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
            label.setMaxLinesWithTruncate((Double) CommonUtil.b(super.getTable(ATTR_MAX_LINES), 1),
                    (Double) CommonUtil.b(super.getTable(ATTR_TRUNCATE), 1));
        } else if (key.equals(ATTR_TEXT_STYLE) && value instanceof LuaTable) {
            label.setTextStyle((LuaTable) value);
        } else if (key.equals(ATTR_CONTENT_ALIGNMENT)) {
            label.setTextGravity(toGravity(value));
        }
    }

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
        Object d = CommonUtil.b(value, 1);
        int a = d instanceof Double ? ((Double) d).intValue() : 0;
        if (a < 1 || a > 9) {
            return Gravity.CENTER_VERTICAL | Gravity.START;
        }
        int[] vertical = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        int[] horizontal = {Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END};
        return vertical[(a - 1) / 3] | horizontal[(a - 1) % 3];
    }
}

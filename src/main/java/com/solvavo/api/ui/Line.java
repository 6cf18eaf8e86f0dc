package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import app.ui.LineView;

/**
 * A line (kony.ui.Line) shown by a LineView: solid or dotted (lineStyle 0 or 1), in its skin's
 * background colour, across the width of the space its flex position gives it.
 */
public class Line extends LuaWidget {
    public static final String ATTR_LINE_STYLE = "lineStyle";
    public static final String ATTR_THICKNESS = "thickness";

    @Override
    public String getType() {
        return "Line";
    }

    @Override
    protected View createView() {
        LineView view = new LineView(KonyMain.getActContext());
        view.setOrientation(1);
        return view;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (!(widgetView instanceof LineView)) {
            return;
        }
        LineView line = (LineView) widgetView;
        if (key.equals(ATTR_LINE_STYLE)) {
            Object style = CommonUtil.convertType(value, 1);
            line.setStyle(style instanceof Double ? ((Double) style).intValue() : 0);
        } else if (key.equals(ATTR_THICKNESS)) {
            Object thickness = CommonUtil.convertType(value, 1);
            if (thickness instanceof Double) {
                line.applyThickness(((Double) thickness).intValue());
            }
        }
    }

    /** The line is drawn in the skin's background colour. */
    @Override
    protected void applySkin(Skin skin) {
        if (skin != null && widgetView instanceof LineView) {
            ((LineView) widgetView).setColor(skin.getBackgroundColor());
        }
    }
}

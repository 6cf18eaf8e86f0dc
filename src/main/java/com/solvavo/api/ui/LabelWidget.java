package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

/** A label (kony.ui.Label): its text, with the skin's font, background and border. */
public class LabelWidget extends LuaWidget {

    @Override
    public String getType() {
        return "Label";
    }

    @Override
    protected View createView() {
        TextView view = new TextView(KonyMain.getActContext());
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (key.equals(ATTR_WIDGET_TEXT) && widgetView instanceof TextView) {
            ((TextView) widgetView).setText(value == null || value == LuaNil.nil ? "" : value.toString());
        }
    }
}

package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * A widget of the script (its properties as a table) and the view that shows it once rendered.
 */
public class LuaWidget extends LuaTable {
    /** The widget's state before its view exists (or after the view was released). */
    public static final int KONY_WIDGET_BACKUP = 0;

    public int e_2 = KONY_WIDGET_BACKUP;

    protected View h;

    public int getWidgetState() {
        return e_2;
    }

    public View getWidget() {
        return h;
    }
}

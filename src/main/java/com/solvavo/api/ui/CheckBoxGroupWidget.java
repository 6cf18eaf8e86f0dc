/*
 * Builds the check boxes from masterData when the view is created and keeps the resulting group,
 * so callers of getCheckBoxGroup get null before createView has run.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/** A check box group: an item for each [key, text] pair of masterData (automation toggles them). */
public class CheckBoxGroupWidget extends LuaWidget {

    private transient CheckBoxGroupView group;

    @Override
    public String getType() {
        return "CheckBoxGroup";
    }

    @Override
    protected View createView() {
        group = new CheckBoxGroupView(KonyMain.getActContext());
        Object data = map.get("masterData");
        if (data instanceof LuaTable) {
            for (Object entry : ((LuaTable) data).list) {
                // Entries that are not tables, or that have fewer than two values, are skipped.
                // For the rest, the values at 0.0 and 1.0 become the item's key and label, each
                // through String.valueOf.
                if (entry instanceof LuaTable && ((LuaTable) entry).size() >= 2) {
                    LuaTable pair = (LuaTable) entry;
                    group.addItem(String.valueOf(pair.getTable(0.0)), String.valueOf(pair.getTable(1.0)));
                }
            }
        }
        return group;
    }

    public CheckBoxGroupView getCheckBoxGroup() {
        return group;
    }
}

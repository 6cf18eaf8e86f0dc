package com.solvavo.api.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** The check box group's view: one CheckBox per item, in a vertical LinearLayout. */
public class CheckBoxGroupView extends LinearLayout {

    /** One item: its key and its check box. */
    public static class Item {
        public final String key;
        private final CheckBox box;

        Item(String key, CheckBox box) {
            this.key = key;
            this.box = box;
        }

        public CompoundButton getView() {
            return box;
        }
    }

    private final ArrayList<Item> items = new ArrayList<Item>();

    public CheckBoxGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void addItem(String key, String text) {
        CheckBox box = new CheckBox(getContext());
        box.setText(text);
        addView(box);
        items.add(new Item(key, box));
    }

    public ArrayList<Item> getItems() {
        return items;
    }
}

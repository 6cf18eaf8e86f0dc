package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ListView;

/** A list box's view: a ListView whose adapter holds Items. */
public class ListBoxView extends ListView {

    /** One entry: its key and the text shown. */
    public static class Item {
        public final String key;
        public final String text;

        public Item(String key, String text) {
            this.key = key;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public ListBoxView(Context context) {
        super(context);
    }
}

package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * One wheel of a picker: a vertical list of items of which one is selected. Tapping an item
 * selects it and tells the listener; selectItem selects one from code (without telling). The
 * selected row has the selected background and the focus text colour, the others the
 * unselected background and text attributes.
 */
public class WheelView extends ListView {

    /** An item of the wheel: the text it shows and its accessibility text. */
    public static class Item {
        public String value;
        public String accessibilityConfig;
    }

    /** The font of the unselected items: colour (null: the default), size in sp, style, face. */
    public static class TextAttributes {
        final Integer color;
        final float size;
        final int style;
        final Typeface face;

        public TextAttributes(Integer color, float size, int style, Typeface face) {
            this.color = color;
            this.size = size;
            this.style = style;
            this.face = face;
        }
    }

    public interface OnItemSelectedListener {
        void notifyItemSelected(WheelView wheel, Item item);
    }

    /** The rows of the wheel; layoutId (a layout with a TextView at its root) may be 0. */
    public class ItemAdapter extends BaseAdapter {
        private final Context context;
        private final int layoutId;
        private final List<Item> items;
        private ColorStateList defaultTextColors;

        public ItemAdapter(Context context, int layoutId, List<Item> items) {
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        public Item getItemAt(int index) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : null;
            if (row == null) {
                View made = layoutId != 0 ? LayoutInflater.from(context).inflate(layoutId, parent, false) : null;
                row = made instanceof TextView ? (TextView) made : new TextView(context);
                if (defaultTextColors == null) {
                    defaultTextColors = row.getTextColors();
                }
            }
            Item item = items.get(position);
            row.setText(item.value);
            row.setContentDescription(item.accessibilityConfig);
            boolean selected = position == selectedIndex;
            row.setBackground(selected ? selectedBackground : unselectedBackground);
            if (textAttrs != null) {
                if (textAttrs.size > 0) {
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textAttrs.size);
                }
                row.setTypeface(textAttrs.face, textAttrs.style);
            }
            Integer color = selected ? focusTextColor : textAttrs != null ? textAttrs.color : null;
            if (color != null) {
                row.setTextColor(color);
            } else if (defaultTextColors != null) {
                row.setTextColor(defaultTextColors);
            }
            return row;
        }
    }

    private ItemAdapter adapter;
    private int selectedIndex;
    private int viewType;
    private Drawable unselectedBackground;
    private Drawable selectedBackground;
    private TextAttributes textAttrs;
    private Integer focusTextColor;
    private OnItemSelectedListener listener;

    /** id is the view id of the wheel; viewType the picker's look (2000 skins only, 2001 framed). */
    public WheelView(Context context, int id, int viewType) {
        super(context);
        setId(id);
        this.viewType = viewType;
        setChoiceMode(CHOICE_MODE_SINGLE);
        setVerticalScrollBarEnabled(false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
                if (listener != null && adapter != null) {
                    listener.notifyItemSelected(WheelView.this, adapter.getItemAt(position));
                }
            }
        });
    }

    public void setBackgrounds(Drawable unselected, Drawable selected) {
        unselectedBackground = unselected;
        selectedBackground = selected;
        refresh();
    }

    public void setTextAttrs(TextAttributes attrs) {
        textAttrs = attrs;
        refresh();
    }

    public void setFocusTextColor(Integer color) {
        focusTextColor = color;
        refresh();
    }

    /** New items: the first is selected. */
    public void setWheelAdapter(ItemAdapter itemAdapter) {
        adapter = itemAdapter;
        selectedIndex = 0;
        setAdapter(itemAdapter);
        setItemChecked(selectedIndex, true);
    }

    public ItemAdapter getWheelAdapter() {
        return adapter;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects the item at index and scrolls it into view; an index outside the items is ignored. */
    public void selectItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        selectedIndex = index;
        setItemChecked(index, true);
        setSelection(index);
        refresh();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        refresh();
    }

    public int getViewType() {
        return viewType;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        listener = itemSelectedListener;
    }

    private void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

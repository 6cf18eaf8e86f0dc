package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The view of a data grid (DataGridWidget): a header row with the columns' texts, then one row per
 * data row, each cell showing the row's value under the column's id. Columns share the width by
 * their weights. A tap on a row hands its index to the row listener.
 */
public class DataGridView extends LinearLayout {
    /** One column: the key of its cells in the row tables, its header text and width weight. */
    public static class Column {
        private final String id;
        private final String text;
        private final float weight;

        public Column(String id, String text, float weight) {
            this.id = id;
            this.text = text;
            this.weight = weight;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    /** The grid's columns, in order. */
    public static class Header {
        private final List<Column> columns;

        public Header(List<Column> columns) {
            this.columns = columns;
        }

        public List<Column> getColumns() {
            return columns;
        }
    }

    /** One shown row: its view and its cell views by column id. */
    public static class Row {
        private final Header header;
        private final Map<String, View> cells = new LinkedHashMap<String, View>();
        final LinearLayout view;

        Row(Header header, LinearLayout view) {
            this.header = header;
            this.view = view;
        }

        public Header getHeader() {
            return header;
        }

        public Map<String, View> getCells() {
            return cells;
        }
    }

    public interface RowListener {
        void onRowSelected(int index);
    }

    private Header header = new Header(new ArrayList<Column>());
    private final ArrayList<Row> rows = new ArrayList<Row>();
    private LinearLayout headerView;
    private RowListener rowListener;
    private int selectedIndex = -1;

    public DataGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setRowListener(RowListener listener) {
        rowListener = listener;
    }

    /** The shown rows (data rows only, not the header). */
    public ArrayList<Row> getRows() {
        return rows;
    }

    public Header getHeader() {
        return header;
    }

    /** Shows the columns' header and the rows: each row's value of each column, as text. */
    public void setData(List<Column> columns, List<Map<String, String>> data) {
        removeAllViews();
        rows.clear();
        header = new Header(columns);
        headerView = newRow();
        for (Column column : columns) {
            TextView cell = newCell(column.text, column.weight);
            cell.setTypeface(cell.getTypeface(), android.graphics.Typeface.BOLD);
            headerView.addView(cell);
        }
        headerView.setBackgroundColor(Color.LTGRAY);
        addView(headerView);
        for (int index = 0; index < data.size(); index++) {
            final int rowIndex = index;
            Row row = new Row(header, newRow());
            for (Column column : columns) {
                String value = data.get(index).get(column.id);
                TextView cell = newCell(value == null ? "" : value, column.weight);
                row.cells.put(column.id, cell);
                row.view.addView(cell);
            }
            row.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(rowIndex);
                    if (rowListener != null) {
                        rowListener.onRowSelected(rowIndex);
                    }
                }
            });
            rows.add(row);
            addView(row.view);
        }
        setSelectedIndex(selectedIndex < rows.size() ? selectedIndex : -1);
    }

    /** Marks the row at index as selected (-1: none). */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).view.setBackgroundColor(i == index ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.TRANSPARENT);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text, float weight) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextColor(Color.BLACK);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Skin.dpToPx(4);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return cell;
    }
}

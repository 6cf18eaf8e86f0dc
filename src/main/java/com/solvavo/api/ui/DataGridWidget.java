/*
 * Keeps the grid's rows as a script table under data, and rebuilds the DataGridView from columns
 * and data whenever applyProperty sees either of them once the view exists. Every row change from
 * the script API is worked on a copy and then goes through setRows. setRows checks each row, puts
 * the rows into a fresh table, clears a selectedIndex that no longer fits and stores the table
 * with setTable. rowCount is worked out on each read instead of being stored. A row tap writes
 * selectedIndex before the onRowSelected callback is sent.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data grid (kony.ui.DataGrid) shown by a DataGridView. Its columns ("columns": an array of
 * {id, text, width}) name the keys of its rows ("data": an array of tables); setData, addAll,
 * addDataAt, setDataAt, removeAt and removeAll change the rows (indices from 0); rowCount is the
 * number of rows. A tapped row becomes selectedIndex and calls onRowSelected with the grid.
 */
public class DataGridWidget extends LuaWidget {
    public static final String ATTR_COLUMNS = "columns";
    public static final String ATTR_DATA = "data";
    public static final String ATTR_ROW_COUNT = "rowCount";
    public static final String ATTR_SELECTED_INDEX = "selectedIndex";
    public static final String ATTR_ON_ROW_SELECTED = "onRowSelected";

    @Override
    public String getType() {
        return "DataGrid";
    }

    @Override
    public void init(LuaTable basic, LuaTable layout, LuaTable platform) {
        super.init(basic, layout, platform);
        // A missing or non-table data property starts the grid with no rows; a data table holding
        // any non-table row makes init throw error 11001.
        Object data = super.getTable(ATTR_DATA);
        setRows(data instanceof LuaTable ? ((LuaTable) data).list : new ArrayList<Object>());
    }

    /** rowCount is the number of rows of data. */
    @Override
    public Object getTable(Object key) {
        // rowCount is counted from data on each read, so it always matches the rows; it is
        // returned as a double, and reads 0 when data is not a table.
        if (ATTR_ROW_COUNT.equals(key)) {
            Object data = super.getTable(ATTR_DATA);
            return (double) (data instanceof LuaTable ? ((LuaTable) data).list.size() : 0);
        }
        return super.getTable(key);
    }

    @Override
    protected View createView() {
        DataGridView view = new DataGridView(KonyMain.getActContext());
        view.setRowListener(new DataGridView.RowListener() {
            @Override
            public void onRowSelected(int index) {
                // The view hands over a 0-based index; it is stored before the callback is sent,
                // so onRowSelected can already read the new selectedIndex.
                DataGridWidget.super.setTable(ATTR_SELECTED_INDEX, (double) index);
                FlexContainer.sendEvent(DataGridWidget.this, ATTR_ON_ROW_SELECTED);
            }
        });
        return view;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        // Only data and columns rebuild the grid, and only once widgetView is a DataGridView;
        // setData then clears and redraws the header and every row.
        if ((key.equals(ATTR_DATA) || key.equals(ATTR_COLUMNS)) && widgetView instanceof DataGridView) {
            ((DataGridView) widgetView).setData(getColumns(), getRowTexts());
        }
    }

    /** The columns: each table of "columns" with an id; its width is its share of the grid's (1 when left out). */
    List<DataGridView.Column> getColumns() {
        List<DataGridView.Column> columns = new ArrayList<DataGridView.Column>();
        Object value = super.getTable(ATTR_COLUMNS);
        if (!(value instanceof LuaTable)) {
            return columns;
        }
        for (Object c : ((LuaTable) value).list) {
            // Non-table entries and entries whose id is nil are skipped, so they get no header
            // cell and no cells in any row.
            if (!(c instanceof LuaTable) || ((LuaTable) c).getTable("id") == LuaNil.nil) {
                continue;
            }
            LuaTable column = (LuaTable) c;
            Object text = column.getTable("text");
            // A width that does not end up as a positive Double weighs 1; for example, widths 2
            // and 1 give the columns two thirds and one third of the row.
            Object width = CommonUtil.convertType(column.getTable("width"), 1);
            columns.add(new DataGridView.Column(column.getTable("id").toString(),
                    text == LuaNil.nil ? "" : text.toString(),
                    width instanceof Double && (Double) width > 0 ? ((Double) width).floatValue() : 1f));
        }
        return columns;
    }

    /** The cells' texts of each row, by column id. */
    List<Map<String, String>> getRowTexts() {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Object data = super.getTable(ATTR_DATA);
        if (!(data instanceof LuaTable)) {
            return rows;
        }
        for (Object r : ((LuaTable) data).list) {
            Map<String, String> texts = new HashMap<String, String>();
            // A non-table row still adds an empty map, so each text row stays at the same index as
            // its entry in data and shows blank cells.
            if (!(r instanceof LuaTable)) {
                rows.add(texts);
                continue;
            }
            // Only the row's map part is read, keyed by each key's toString; values held in the
            // row's list part are not shown.
            for (Map.Entry<Object, Object> cell : ((LuaTable) r).map.entrySet()) {
                texts.put(cell.getKey().toString(), toText(cell.getValue()));
            }
            rows.add(texts);
        }
        return rows;
    }

    /** A cell's value as text: whole numbers without a fraction. */
    static String toText(Object value) {
        // Whole, finite doubles are printed without a fraction, so 3.0 gives "3" while 2.5 gives
        // "2.5"; NaN fails the rint test and prints as usual, and null or nil give an empty
        // string.
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null || value == LuaNil.nil ? "" : value.toString();
    }

    @Override
    public Object[] invokeApi(String api, Object[] args) {
        Object data = super.getTable(ATTR_DATA);
        // Works on a copy of the current rows, so an argument or index error throws before data is
        // changed.
        List<Object> rows = new ArrayList<Object>(data instanceof LuaTable ? ((LuaTable) data).list : new ArrayList<Object>());
        if (api.equals("setData")) {
            rows = rowsArg(args, 0, api);
        } else if (api.equals("addAll")) {
            rows.addAll(rowsArg(args, 0, api));
        } else if (api.equals("addDataAt")) {
            // addDataAt takes (row, index); the limit of size + 1 lets the index equal the size,
            // which appends, so with 3 rows index 3 adds a fourth row.
            rows.add(indexArg(args, 1, rows.size() + 1, api), rowArg(args, api));
        } else if (api.equals("setDataAt")) {
            // setDataAt and removeAt accept only existing positions, from 0 to size - 1.
            rows.set(indexArg(args, 1, rows.size(), api), rowArg(args, api));
        } else if (api.equals("removeAt")) {
            rows.remove(indexArg(args, 0, rows.size(), api));
        } else if (api.equals("removeAll")) {
            rows.clear();
        } else {
            return super.invokeApi(api, args);
        }
        // Every API handled here ends by storing the new rows and returns no values.
        setRows(rows);
        return null;
    }

    /** Makes rows the grid's data (a new table) and its rowCount; the view shows them. */
    private void setRows(List<Object> rows) {
        for (Object row : rows) {
            if (!(row instanceof LuaTable)) {
                // A single non-table row rejects the whole list before anything is stored.
                throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.DataGrid: each row is a table");
            }
        }
        LuaTable data = new LuaTable(rows.size(), 0);
        data.list.addAll(rows);
        Object selected = super.getTable(ATTR_SELECTED_INDEX);
        // A selection at or past the new row count is cleared; for example, selectedIndex 4 with 3
        // rows becomes nil, while an index of 2 is kept.
        if (selected instanceof Double && (Double) selected >= rows.size()) {
            super.setTable(ATTR_SELECTED_INDEX, LuaNil.nil);
        }
        setTable(ATTR_DATA, data);
    }

    private static List<Object> rowsArg(Object[] args, int index, String api) {
        // The argument's list part is copied, so later changes to the script's table do not alter
        // the grid's rows.
        if (args.length <= index || !(args[index] instanceof LuaTable)) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": an array of rows is expected");
        }
        return new ArrayList<Object>(((LuaTable) args[index]).list);
    }

    private static LuaTable rowArg(Object[] args, String api) {
        // The row must come first; its index is read separately from the second argument.
        if (args.length < 2 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(11001, "Error", "Invalid number of arguments to " + api + ": a row and an index are expected");
        }
        return (LuaTable) args[0];
    }

    /** The index argument, from 0 up to (not including) limit; else error 11001. */
    private static int indexArg(Object[] args, int at, int limit, String api) {
        int index = intArg(args, at, api);
        // limit is exclusive: callers pass size + 1 to allow appending, or size to allow only
        // existing rows.
        if (index < 0 || index >= limit) {
            throw new LuaError(11001, "Error", "Invalid index to " + api + ": " + index);
        }
        return index;
    }
}

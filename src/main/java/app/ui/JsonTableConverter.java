package app.ui;

import com.solvavo.vm.LuaTable;

import org.json.JSONException;

/** A script table as compact JSON text (format is not used): its array part as a JSON array, else its keys as a JSON object. */
public class JsonTableConverter {
    public static String toJsonString(LuaTable table, int format) {
        try {
            return table.list.size() > 0 ? TableConverter.convertList(table.list).toString()
                    : TableConverter.convertMap(table.map).toString();
        } catch (JSONException e) {
            return "null";
        }
    }
}

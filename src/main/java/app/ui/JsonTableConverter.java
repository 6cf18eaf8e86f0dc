package app.ui;

import com.solvavo.vm.LuaTable;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** JSON as a script table (objects and arrays as tables, numbers as Double; format is not used). */
    public static LuaTable convert(JSONObject json, int format) throws JSONException {
        return (LuaTable) LocalStorageBackend.fromJson(json);
    }
}

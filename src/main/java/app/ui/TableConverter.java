/*
 * Turns a script table's map part into a JSONObject and its list part into a JSONArray. Each value
 * passes through convertValue, which recurses into nested tables and turns null or nil into
 * JSONObject.NULL.
 */
package app.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Script tables to JSON: a table with an array part becomes a JSONArray, one without a
 * JSONObject; nil becomes JSONObject.NULL.
 */
public class TableConverter {
    public static JSONObject toJSONObject(Hashtable map) throws JSONException {
        return convertMap(map);
    }

    public static JSONObject convertMap(Hashtable map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            Object key = e.getKey();
            // Integral double keys are written as whole numbers: key 3.0 becomes 3L, so the JSON
            // name is "3", not "3.0"; a key of 2.5 stays "2.5".
            if (key instanceof Double && (Double) key == Math.rint((Double) key)) {
                key = ((Double) key).longValue();
            }
            json.put(String.valueOf(key), convertValue(e.getValue()));
        }
        return json;
    }

    public static JSONArray convertList(Vector list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Object value : list) {
            json.put(convertValue(value));
        }
        return json;
    }

    private static Object convertValue(Object value) throws JSONException {
        if (value == null || value == LuaNil.nil) {
            return JSONObject.NULL;
        }
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            // A table with any list entries becomes an array of those entries alone, and its map
            // entries are not converted; an empty table becomes an empty JSONObject.
            return table.list.size() > 0 ? convertList(table.list) : convertMap(table.map);
        }
        // Strings, numbers, booleans and any other objects are put into the JSON unchanged.
        return value;
    }
}

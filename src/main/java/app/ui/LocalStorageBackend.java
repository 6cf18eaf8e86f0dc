/*
 * Backs the kony.store calls with one Android preferences file. execute dispatches on the
 * operation name, checks arguments through arg and key, and reads or writes the file. Each value
 * is wrapped in a one-element JSON array by encode and unwrapped by decode, so toJson and fromJson
 * must stay mirror images. Numbers always read back as Double. Every write is committed
 * synchronously before execute returns.
 */
package app.ui;

import android.content.SharedPreferences;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's key/value store (kony.store), kept in a preferences file so that it lasts across
 * restarts. Values keep their script type (string, number, boolean, object, array): each is kept
 * as JSON. Keys are ordered by name for key(index).
 */
public class LocalStorageBackend {
    private static final String FILE = "konylocalstorage";
    private final SharedPreferences preferences;

    public LocalStorageBackend() {
        preferences = KonyMain.getAppContext().getSharedPreferences(FILE, 0);
    }

    /**
     * key, getItem and length return a one-element array holding the result. The writes, unknown
     * names and a missing item return null. Argument errors throw LuaError with code 100 for a
     * wrong count and 101 for a wrong type.
     */
    public Object[] execute(String op, Object[] params) {
        switch (op) {
            case "key": {
                Object index = arg(params, 0, op);
                if (!(index instanceof Double)) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to kony.store.key");
                }
                // Keys are re-read and sorted on every call, so an index holds only until the next
                // setItem or removeItem. With keys b and a, index 0 gives a.
                List<String> keys = new ArrayList<>(preferences.getAll().keySet());
                Collections.sort(keys);
                // intValue truncates, so 1.7 reads as index 1. An index out of range returns null
                // rather than throwing.
                int n = ((Double) index).intValue();
                return n >= 0 && n < keys.size() ? new Object[]{keys.get(n)} : null;
            }
            case "getItem": {
                // A stored text that decode cannot parse is returned as the raw string.
                String text = preferences.getString(key(params, op), null);
                return text == null ? null : new Object[]{decode(text)};
            }
            case "setItem": {
                String key = key(params, op);
                // arg(params, 1) throws when only a key is given, so setItem without a value fails
                // with code 100 instead of storing nil.
                preferences.edit().putString(key, encode(arg(params, 1, op))).commit();
                return null;
            }
            case "removeItem":
                preferences.edit().remove(key(params, op)).commit();
                return null;
            case "clear":
                preferences.edit().clear().commit();
                return null;
            case "length":
                // Counts every entry of the preferences file, as a Double like other script
                // numbers.
                return new Object[]{(double) preferences.getAll().size()};
            default:
                return null;
        }
    }

    private static Object arg(Object[] params, int index, String op) {
        if (params == null || params.length <= index) {
            throw new LuaError(100, "Error", "Invalid number of arguments passed to kony.store." + op);
        }
        return params[index];
    }

    private static String key(Object[] params, String op) {
        Object key = arg(params, 0, op);
        if (!(key instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.store." + op);
        }
        return (String) key;
    }

    /**
     * Wrapping the value in an array lets a bare string, number, boolean or null be written as
     * JSON.
     */
    private static String encode(Object value) {
        try {
            return new JSONArray().put(toJson(value)).toString();
        } catch (JSONException e) {
            throw new LuaError(101, "Error", "Value can't be stored by kony.store.setItem: " + e.getMessage());
        }
    }

    static Object toJson(Object value) throws JSONException {
        if (value == null || value == LuaNil.nil) {
            return JSONObject.NULL;
        }
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            // A table with no keyed entries becomes a JSON array. A table with any keyed entry
            // becomes an object, with its list items under the keys "0", "1" and so on by
            // position.
            if (table.map.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Object item : table.list) {
                    array.put(toJson(item));
                }
                return array;
            }
            JSONObject object = new JSONObject();
            for (int i = 0; i < table.list.size(); i++) {
                object.put(String.valueOf(i), toJson(table.list.get(i)));
            }
            for (Map.Entry<Object, Object> e : table.map.entrySet()) {
                Object key = e.getKey();
                // A whole-number key such as 2.0 is written as "2" so that it matches list
                // positions, while 2.5 stays "2.5".
                boolean whole = key instanceof Number && ((Number) key).doubleValue() == ((Number) key).intValue();
                object.put(whole ? String.valueOf(((Number) key).intValue()) : String.valueOf(key), toJson(e.getValue()));
            }
            return object;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        // Any other type, such as a function, fails here, and encode turns the failure into
        // LuaError 101.
        throw new JSONException("unsupported type " + value.getClass().getSimpleName());
    }

    private static Object decode(String text) {
        try {
            // get(0) of the wrapping array is the stored value. Text that does not parse comes
            // back unchanged.
            return fromJson(new JSONArray(text).get(0));
        } catch (JSONException e) {
            return text;
        }
    }

    /**
     * JSON arrays become list tables and objects become keyed tables. Object keys are passed to
     * setTable as strings, so list items stored inside an object come back under "0", "1" and so
     * on.
     */
    static Object fromJson(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return LuaNil.nil;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            LuaTable table = new LuaTable();
            for (int i = 0; i < array.length(); i++) {
                table.add(fromJson(array.get(i)));
            }
            return table;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            LuaTable table = new LuaTable();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                table.setTable(key, fromJson(object.get(key)));
            }
            return table;
        }
        if (value instanceof Number) {
            // JSON integers and longs come back as Double, the number type the scripts use.
            return ((Number) value).doubleValue();
        }
        return value;
    }
}

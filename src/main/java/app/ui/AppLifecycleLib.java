package app.ui;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.libintf.JSLibrary;

/** The application's own calls: its life cycle, its properties, and the core kony functions. */
public class AppLifecycleLib extends JSLibrary {
    /** The script's callback for calls from a host app in library (headless) mode. */
    public static Function libraryHeadlessModeCallback;
    private final Context context;

    public AppLifecycleLib(Context context) {
        this.context = context;
    }

    /** An application property, or null. */
    public static String getProperty(String key) {
        return KonyMain.a(key);
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        switch (api) {
            case "print":
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < params.length; i++) {
                    text.append(i == 0 ? "" : " ").append(params[i]);
                }
                android.util.Log.i("KonyJS", text.toString());
                return null;
            case "type":
                return new Object[]{type(params.length > 0 ? params[0] : LuaNil.nil)};
            default:
                return null;
        }
    }

    /** The script type name of a value. */
    static String type(Object value) {
        if (value == null || value == LuaNil.nil || value == JSNull.jsNull) {
            return "null";
        } else if (value == JSUndefined.jsUndefined) {
            return "undefined";
        } else if (value instanceof String) {
            return "string";
        } else if (value instanceof Number) {
            return "number";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Function) {
            return "function";
        } else if (value instanceof KonyJSObject && !(value.getClass() == KonyJSObject.class)) {
            return value.getClass().getSimpleName();
        } else if (value instanceof LuaTable) {
            return "object";
        }
        return "userdata";
    }
}

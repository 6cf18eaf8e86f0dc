package app.ui;

import android.content.Context;
import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            case "convertToBase64":
                return new Object[]{convertToBase64(params)};
            case "convertToRawBytes":
                return new Object[]{convertToRawBytes(params)};
            case "convertRawBytes":
                return new Object[]{convertRawBytes(params)};
            default:
                return null;
        }
    }

    /** The Base64 text (no line breaks) of a RawBytes' content. */
    static String convertToBase64(Object[] params) {
        if (params.length < 1 || !(params[0] instanceof RawBytes)) {
            throw new LuaError(101, "Error", "Invalid argument passed to kony.convertToBase64");
        }
        InputStream in = null;
        try {
            in = ((RawBytes) params[0]).openStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new LuaError(100, "Error", "kony.convertToBase64 could not read the raw bytes: " + e.getMessage());
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }

    /** A RawBytes (byte array) of the bytes that a Base64 text stands for. */
    static Object convertToRawBytes(Object[] params) {
        if (params.length < 1 || !(params[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid argument passed to kony.convertToRawBytes");
        }
        byte[] bytes;
        try {
            bytes = Base64.decode((String) params[0], Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new LuaError(101, "Error", "kony.convertToRawBytes: not Base64 text");
        }
        return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{bytes});
    }

    /**
     * A new RawBytes with the content of a byte or char array RawBytes as the given content type
     * (RawBytes.CONTENT_TYPE_BYTE_ARRAY or CONTENT_TYPE_CHAR_ARRAY), converted as UTF-8.
     */
    static Object convertRawBytes(Object[] params) {
        if (params.length < 2 || !(params[0] instanceof RawBytes) || !(params[1] instanceof Number)) {
            throw new LuaError(101, "Error", "Invalid arguments passed to kony.convertRawBytes");
        }
        RawBytes rawBytes = (RawBytes) params[0];
        int type = ((Number) params[1]).intValue();
        Object content;
        if (type == RawBytes.CONTENT_TYPE_BYTE_ARRAY) {
            content = rawBytes.getByteArray();
        } else if (type == RawBytes.CONTENT_TYPE_CHAR_ARRAY) {
            content = rawBytes.getCharArray();
        } else {
            throw new LuaError(101, "Error", "Unsupported content type passed to kony.convertRawBytes");
        }
        return content == null ? null : KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{content});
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

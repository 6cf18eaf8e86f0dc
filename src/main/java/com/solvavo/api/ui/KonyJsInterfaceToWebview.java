package com.solvavo.api.ui;

import android.webkit.JavascriptInterface;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import app.ui.HybridWebBridge;
import app.ui.TableConverter;

/**
 * The object a browser widget's page reaches as window.kony (or konyNative, androidhybrid): the
 * page's scripts call the app's global script functions through it.
 */
public class KonyJsInterfaceToWebview {

    /**
     * Calls the app's global function with the arguments (a JSON array) and returns its results as
     * a JSON array, or null when the function is missing or failed.
     */
    @JavascriptInterface
    public String executeFunctionInNativeContext(String functionName, String jsonArgs) {
        LuaTable args = null;
        try {
            if (jsonArgs != null && jsonArgs.length() > 0) {
                args = (LuaTable) fromJson(new JSONArray(jsonArgs));
            }
            Object[] results = HybridWebBridge.callLuaFunction(functionName, args);
            if (results == null) {
                return null;
            }
            LuaTable list = new LuaTable();
            for (Object r : results) {
                list.list.add(r);
            }
            return TableConverter.convertList(list.list).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** JSON values as script values: arrays and objects as tables, null as nil. */
    static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            LuaTable table = new LuaTable();
            for (int i = 0; i < array.length(); i++) {
                table.list.add(fromJson(array.get(i)));
            }
            return table;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            LuaTable table = new LuaTable();
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                table.setTable(key, fromJson(object.get(key)));
            }
            return table;
        }
        if (json == JSONObject.NULL) {
            return LuaNil.nil;
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }
}

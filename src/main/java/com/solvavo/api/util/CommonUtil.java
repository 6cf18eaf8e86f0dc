package com.solvavo.api.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/** Static helpers: value conversion by type code (0 Boolean, 1 Double, 2 String), streams, screen. */
public class CommonUtil {
    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_STRING = 2;

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** Gives a dialog the activity window's secure and full-screen flags. */
    public static void applyDialogStyle(Dialog dialog) {
        Activity activity = KonyMain.getActContext();
        if (dialog.getWindow() != null && activity != null) {
            int flags = activity.getWindow().getAttributes().flags
                    & (WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().addFlags(flags);
        }
    }

    /** Converts a value to the type code's type; null when it can't be converted. */
    public static Object convertType(Object value, int type) {
        if (value == null || value == LuaNil.nil) {
            return null;
        }
        switch (type) {
            case TYPE_BOOLEAN:
                if (value instanceof Boolean) {
                    return value;
                }
                if (value instanceof String) {
                    String s = ((String) value).trim();
                    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                        return Boolean.valueOf(s);
                    }
                }
                return null;
            case TYPE_NUMBER:
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                if (value instanceof String) {
                    try {
                        return Double.valueOf(((String) value).trim());
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                return null;
            case TYPE_STRING:
                if (value instanceof Number) {
                    double d = ((Number) value).doubleValue();
                    return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < Long.MAX_VALUE
                            ? String.valueOf((long) d) : String.valueOf(d);
                }
                return value instanceof String || value instanceof Boolean ? value.toString() : null;
            default:
                return null;
        }
    }

    /** The converted value, or defaultValue when the value can't be converted. */
    public static Object convertToType(Object value, int type, Object defaultValue) {
        Object converted = convertType(value, type);
        return converted == null ? defaultValue : converted;
    }

    /** A properties file from the app's assets; empty when it can't be read. */
    public static Properties loadProperties(String assetName) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = KonyApplication.getAppContext().getAssets().open(assetName);
            properties.load(in);
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, "CommonUtil", assetName + " not readable: " + e.getMessage());
        } finally {
            closeQuietly(in);
        }
        return properties;
    }

    public static Object parseValue(String value, int type) {
        return convertType(value, type);
    }

    public static LuaTable toLuaTable(Hashtable<String, Object> values) {
        LuaTable table = new LuaTable();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            table.setTable(e.getKey(), v instanceof Hashtable ? toLuaTable((Hashtable<String, Object>) v) : v);
        }
        return table;
    }

    /** The screen's diagonal in inches. */
    public static double getScreenDiagonalInches() {
        DisplayMetrics m = KonyApplication.getAppContext().getResources().getDisplayMetrics();
        double w = m.widthPixels / (double) m.xdpi;
        double h = m.heightPixels / (double) m.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    /** The value as a Boolean, or null when it is none. */
    public static Boolean toBoolean(Object value) {
        return (Boolean) convertType(value, TYPE_BOOLEAN);
    }

    /** True when the text reads as a number. */
    public static boolean isNumeric(String text) {
        return convertType(text, TYPE_NUMBER) != null;
    }

    /** The string's UTF-8 bytes; null for null. */
    public static byte[] utf8Bytes(String text) {
        return text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static Object convertToType(Object value, int type) {
        return convertType(value, type);
    }

    /** The text of a file in the app's files folder; null when it is missing or empty. */
    public static String readFileContent(String fileName) {
        java.io.File file = new java.io.File(KonyMain.getAppContext().getFilesDir(), fileName);
        try {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
            return text.isEmpty() ? null : text;
        } catch (IOException e) {
            return null;
        }
    }
    /** Milliseconds to whole seconds (media positions and durations). */
    public static int millisToSeconds(int millis) {
        return millis / 1000;
    }

    /** Seconds to milliseconds (media seek). */
    public static int secondsToMillis(int seconds) {
        return seconds * 1000;
    }

    /** The converted value, else the default converted the same way. */
    public static Object convertType(Object value, int type, Object defaultValue) {
        return convertToType(value, type, convertType(defaultValue, type));
    }

    /** The name of className's public static int constant of this value (inherited ones too when
     * inherited is set), or null. */
    public static String constantName(String className, int value, boolean inherited) {
        try {
            Class<?> type = Class.forName(className);
            for (java.lang.reflect.Field field : inherited ? type.getFields() : type.getDeclaredFields()) {
                if (field.getType() == int.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && java.lang.reflect.Modifier.isPublic(field.getModifiers())
                        && field.getInt(null) == value) {
                    return field.getName();
                }
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return null;
    }

    /** Calls the script's callback on the VM thread with the table as its argument. */
    public static void sendTableToCallback(LuaTable table, com.solvavo.vm.Function callback) {
        sendCallback(callback, table);
    }

    /** Calls the callback, when it is a script Function, on the VM thread with the arguments. */
    public static void sendCallback(Object callback, java.io.Serializable... args) {
        if (!(callback instanceof com.solvavo.vm.Function)) {
            return;
        }
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        android.os.Bundle data = new android.os.Bundle(args.length);
        for (int i = 0; i < args.length; i++) {
            data.putSerializable("key" + i, args[i]);
        }
        msg.setData(data);
        KonyMain.getVmThreadHandler().sendMessage(msg);
    }

    /** Pixels as dp, the unit the scripts get sizes and offsets in. */
    public static Double pxToDp(int pixels) {
        float density = com.solvavo.android.KonyMain.getAppContext().getResources().getDisplayMetrics().density;
        return (double) Math.round(pixels / density);
    }

    public static Object convertToBoolean(Object value) {
        return convertType(value, TYPE_BOOLEAN);
    }

    /** A whole number as the script's number type. */
    public static Double toLuaNumber(int value) {
        return (double) value;
    }

    /** The library's method names (getMethods) with their positions, as its execute(int, ...) numbers them. */
    public static java.util.HashMap methodPositions(com.solvavo.libintf.Library library) {
        java.util.HashMap<String, Integer> positions = new java.util.HashMap<>();
        String[] methods = library.getMethods();
        for (int n = 0; methods != null && n < methods.length; n++) {
            positions.put(methods[n], n);
        }
        return positions;
    }

    /** Deletes the folder and everything in it. */
    public static void deleteDirectory(java.io.File dir) {
        java.io.File[] children = dir.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    /** Styles a dialog before it is shown, as applyDialogStyle. */
    public static void prepareDialog(Dialog dialog) {
        applyDialogStyle(dialog);
    }

    /** The elements of first followed by those of second. */
    public static String[] mergeArrays(String[] first, String[] second) {
        String[] merged = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /** Releases the rows' clone boxes of a list that drops its rows: their animations and views go. */
    public static void releaseCloneBoxes(com.solvavo.api.ui.LuaWidget list,
            java.util.ArrayList<com.solvavo.api.ui.LuaWidget> cloneBoxes) {
        for (com.solvavo.api.ui.LuaWidget box : new java.util.ArrayList<com.solvavo.api.ui.LuaWidget>(cloneBoxes)) {
            box.cleanup();
        }
    }
    /** The units a point of a shape may carry: a percent of the canvas, dp or px. */
    public static final String[] DIMENSION_UNITS = {"%", "dp", "px"};

    /** True when the text is a number followed by one of the units ("10dp", "50%"). */
    public static boolean hasUnit(String value, String[] units) {
        if (value == null) {
            return false;
        }
        String text = value.trim().toLowerCase();
        for (String unit : units) {
            if (text.endsWith(unit) && convertType(text.substring(0, text.length() - unit.length()), TYPE_NUMBER) != null) {
                return true;
            }
        }
        return false;
    }

    /** The pixels of a size ("10dp", "5px", or "50%" of max; a bare number is px), or 0 when it is no size. */
    public static int toPixels(String value, int max) {
        long spec = app.ui.FlexLayout.SizeSpec.parseSize(value);
        long pixels = app.ui.FlexLayout.SizeSpec.resolveSize(spec, 0, Math.max(max, 0));
        return pixels == 9221120237041090560L ? 0 : (int) pixels;
    }

    /** Binds a row template to the list that shows it (the script VM keeps it with the list). */
    public static void applyTemplate(Object list, com.solvavo.api.ui.LuaParentWidget template) {
        ((com.solvavo.vmintf.KonyJavaScriptVM) com.solvavo.android.KonyMain.getScriptVM()).attachTemplate(list, template);
    }

    public static void applyTemplates(Object list, java.util.ArrayList<com.solvavo.api.ui.LuaWidget> templates) {
        for (com.solvavo.api.ui.LuaWidget template : templates) {
            ((com.solvavo.vmintf.KonyJavaScriptVM) com.solvavo.android.KonyMain.getScriptVM()).attachTemplate(list, template);
        }
    }

    /** Unbinds a row template from the list (applyTemplate's reverse). */
    public static void releaseTemplate(Object list, com.solvavo.api.ui.LuaParentWidget template) {
        ((com.solvavo.vmintf.KonyJavaScriptVM) com.solvavo.android.KonyMain.getScriptVM()).detachTemplate(list, template);
    }

    public static void releaseWidgets(Object list, java.util.ArrayList<com.solvavo.api.ui.LuaWidget> templates) {
        for (com.solvavo.api.ui.LuaWidget template : templates) {
            ((com.solvavo.vmintf.KonyJavaScriptVM) com.solvavo.android.KonyMain.getScriptVM()).detachTemplate(list, template);
        }
    }

    /** Gives a popup window the activity window's secure flag, as applyDialogStyle does a dialog. */
    public static void applyDialogStyle(android.widget.PopupWindow popup) {
        Activity activity = KonyMain.getActContext();
        android.view.View root = popup.getContentView() == null ? null : popup.getContentView().getRootView();
        if (activity != null && root != null && root.getLayoutParams() instanceof WindowManager.LayoutParams
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            activity.getWindowManager().updateViewLayout(root, params);
        }
    }
}

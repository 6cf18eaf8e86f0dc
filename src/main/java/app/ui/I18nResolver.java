package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The app's localized strings: one bundle of key/value pairs per locale name ("en_US"), kept in
 * the app's files so that they outlive the launch that loaded them. The current and the default
 * locale are kept in the app's preferences.
 */
public class I18nResolver {
    private static final String CURRENT = "currentLocale";
    private static final String DEFAULT = "defaultLocale";
    private static I18nResolver instance;
    private final File folder;
    private final SharedPreferences prefs;
    private final Map<String, Properties> bundles = new HashMap<>();
    private LuaTable localeLayoutConfig;

    private I18nResolver(Context context) {
        folder = new File(context.getFilesDir(), "i18n");
        prefs = context.getSharedPreferences("konyI18n", Context.MODE_PRIVATE);
    }

    public static synchronized I18nResolver getInstance(Context context) {
        if (instance == null) {
            instance = new I18nResolver(context);
        }
        return instance;
    }

    public static I18nResolver forContext(Context context) {
        return getInstance(context);
    }

    /** Reads a bundle (key=value lines, UTF-8) and keeps it under name. */
    public synchronized void loadResourceBundle(InputStream in, String name) throws IOException {
        Properties bundle = new Properties();
        bundle.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        bundles.put(name, bundle);
        save(name, bundle);
    }

    synchronized Properties getBundle(String name) {
        Properties bundle = bundles.get(name);
        File file = new File(folder, name + ".properties");
        if (bundle == null && file.isFile()) {
            bundle = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                bundle.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                return null;
            }
            bundles.put(name, bundle);
        }
        return bundle;
    }

    void save(String name, Properties bundle) throws IOException {
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name + ".properties"))) {
            bundle.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), null);
        }
    }

    /**
     * params: key. The key's string in the current locale's bundle, else in the bundle of its
     * language alone ("en" for "en_US"), else in the default locale's bundle; null where none has it.
     */
    public synchronized Object getLocalizedString(Object[] params) {
        String key = stringParam(params, 0, "getLocalizedString");
        String current = getCurrentLocale();
        for (String name : new String[]{current, language(current), prefs.getString(DEFAULT, null)}) {
            Properties bundle = name == null ? null : getBundle(name);
            if (bundle != null && bundle.getProperty(key) != null) {
                return bundle.getProperty(key);
            }
        }
        return null;
    }

    public Object resolve(Object[] params) {
        return getLocalizedString(params);
    }

    /** The locale set last; before any, the default locale, else the device's. */
    public synchronized String getCurrentLocale() {
        String current = prefs.getString(CURRENT, null);
        if (current == null) {
            current = prefs.getString(DEFAULT, null);
        }
        return current != null ? current : getDeviceLocale().toString();
    }

    public Locale getDeviceLocale() {
        return Locale.getDefault();
    }

    /** The locales the app has a bundle for, in name order. */
    public synchronized ArrayList<Locale> getSupportedLocales() {
        TreeSet<String> names = new TreeSet<>(bundles.keySet());
        String[] files = folder.list();
        for (int n = 0; files != null && n < files.length; n++) {
            if (files[n].endsWith(".properties")) {
                names.add(files[n].substring(0, files[n].length() - ".properties".length()));
            }
        }
        ArrayList<Locale> locales = new ArrayList<>();
        for (String name : names) {
            locales.add(toLocale(name));
        }
        return locales;
    }

    /** params: locale name; whether the device knows that locale. */
    public boolean isLocaleSupportedByDevice(Object[] params) {
        Locale locale = toLocale(stringParam(params, 0, "isLocaleSupportedByDevice"));
        return Arrays.asList(Locale.getAvailableLocales()).contains(locale);
    }

    /** params: locale name. Makes it current where the app has its bundle: 0, else -1 (unchanged). */
    public synchronized int setCurrentLocale(Object[] params) {
        String name = stringParam(params, 0, "setCurrentLocale");
        if (getBundle(name) == null) {
            return -1;
        }
        prefs.edit().putString(CURRENT, name).commit();
        return 0;
    }

    /**
     * params: locale name, onsuccess(oldLocale, newLocale, info), onfailure(errorCode, message,
     * info), info. The callback runs on the VM thread.
     */
    public void setCurrentLocaleAsync(Object[] params) {
        String old = getCurrentLocale();
        String name = stringParam(params, 0, "setCurrentLocaleAsync");
        reportAsync(params, old, setCurrentLocale(params) == 0, name);
    }

    /** params: locale name. Becomes the locale whose strings stand in for missing ones. */
    public synchronized void setDefaultLocale(Object[] params) {
        String name = stringParam(params, 0, "setDefaultLocale");
        if (getBundle(name) == null) {
            throw new LuaError(101, "Error", "No resource bundle for locale " + name);
        }
        prefs.edit().putString(DEFAULT, name).commit();
    }

    /** params as setCurrentLocaleAsync. */
    public void setDefaultLocaleAsync(Object[] params) {
        String old = prefs.getString(DEFAULT, null);
        String name = stringParam(params, 0, "setDefaultLocaleAsync");
        boolean ok = true;
        try {
            setDefaultLocale(params);
        } catch (LuaError e) {
            ok = false;
        }
        reportAsync(params, old, ok, name);
    }

    private void reportAsync(Object[] params, String old, boolean ok, String name) {
        Object callback = params.length > (ok ? 1 : 2) ? params[ok ? 1 : 2] : null;
        if (!(callback instanceof Function)) {
            return;
        }
        Object info = params.length > 3 ? params[3] : LuaNil.nil;
        java.io.Serializable infoArg = info instanceof java.io.Serializable ? (java.io.Serializable) info : LuaNil.nil;
        if (ok) {
            CommonUtil.sendCallback(callback, old != null ? old : LuaNil.nil, name, infoArg);
        } else {
            CommonUtil.sendCallback(callback, -1.0, "No resource bundle for locale " + name, infoArg);
        }
    }

    /** params: table of key/value pairs, locale name. Replaces the locale's bundle. */
    public synchronized void setResourceBundle(Object[] params) {
        storeBundle(params, new Properties(), "setResourceBundle");
    }

    /** params: table of key/value pairs, locale name. Adds them to the locale's bundle. */
    public synchronized void updateResourceBundle(Object[] params) {
        String name = stringParam(params, 1, "updateResourceBundle");
        Properties bundle = new Properties();
        Properties old = getBundle(name);
        if (old != null) {
            bundle.putAll(old);
        }
        storeBundle(params, bundle, "updateResourceBundle");
    }

    private void storeBundle(Object[] params, Properties bundle, String api) {
        String name = stringParam(params, 1, api);
        if (!(params[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.i18n." + api);
        }
        LuaTable table = (LuaTable) params[0];
        for (Object key : table.map.keySet()) {
            bundle.setProperty(String.valueOf(key), String.valueOf(table.map.get(key)));
        }
        bundles.put(name, bundle);
        try {
            save(name, bundle);
        } catch (IOException e) {
            throw new LuaError(100, "Error", "Resource bundle not saved: " + e.getMessage());
        }
    }

    /** params: locale name. Removes the locale's bundle. */
    public synchronized void deleteResourceBundle(Object[] params) {
        String name = stringParam(params, 0, "deleteResourceBundle");
        bundles.remove(name);
        new File(folder, name + ".properties").delete();
    }

    /** params: locale name. */
    public synchronized boolean isResourceBundlePresent(Object[] params) {
        return getBundle(stringParam(params, 0, "isResourceBundlePresent")) != null;
    }

    /** params: table of locale name to layout settings, kept for the widgets' layout. */
    public synchronized void setLocaleLayoutConfig(Object[] params) {
        if (params.length < 1 || params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.i18n.setLocaleLayoutConfig");
        }
        if (!(params[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.i18n.setLocaleLayoutConfig");
        }
        localeLayoutConfig = (LuaTable) params[0];
    }

    private static String stringParam(Object[] params, int index, String api) {
        if (params == null || params.length <= index || params[index] == null || params[index] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.i18n." + api);
        }
        if (!(params[index] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.i18n." + api);
        }
        return (String) params[index];
    }

    private static String language(String name) {
        int sep = name.indexOf('_');
        return sep > 0 ? name.substring(0, sep) : null;
    }

    /** "en_US", "en-US" or "en" as a Locale. */
    private static Locale toLocale(String name) {
        String[] parts = name.split("[_-]", 3);
        return parts.length == 1 ? new Locale(parts[0]) : parts.length == 2 ? new Locale(parts[0], parts[1])
                : new Locale(parts[0], parts[1], parts[2]);
    }
}

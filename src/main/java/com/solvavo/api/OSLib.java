/*
 * Answers named calls from the script runtime with device and platform facts, turned into script
 * values: numbers as doubles, records as LuaTable, and absent values as LuaNil.nil. execute
 * dispatches on the api string, and calls that need input read only the first parameter through
 * argument, which throws a LuaError when it is missing or nil. Battery queries read the sticky
 * ACTION_BATTERY_CHANGED broadcast. registerBatteryService keeps one receiver in batteryReceiver
 * that posts each change to the VM thread handler until unregisterBatteryService removes it.
 */
package com.solvavo.api;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.NumberFormat;
import java.util.UUID;

/** The device and platform calls behind kony.os. */
public class OSLib extends JSLibrary {
    /**
     * The one battery receiver this instance has registered, or null when none. registerBattery
     * replaces it and unregisterBatteryService clears it, so each instance has at most one live
     * callback.
     */
    private BroadcastReceiver batteryReceiver;

    private static Context context() {
        return KonyMain.getAppContext();
    }

    /**
     * Calls that yield a value return a one-element array. Calls with no result, and any unknown
     * api name, return null.
     */
    @Override
    public Object[] execute(String api, Object[] params) {
        switch (api) {
            case "toNumber": {
                Object value = argument(params, api);
                // Numbers are widened to double because script numbers are doubles. Every other
                // type starts as null and so ends as nil.
                Object number = value instanceof Number ? (Object) ((Number) value).doubleValue() : null;
                if (value instanceof String) {
                    try {
                        // The trim lets " 12.5 " parse to 12.5. Text that fails to parse gives nil
                        // rather than an error.
                        number = Double.valueOf(((String) value).trim());
                    } catch (NumberFormatException e) {
                        number = null;
                    }
                }
                return new Object[]{number == null ? LuaNil.nil : number};
            }
            case "toCurrency": {
                Object value = argument(params, api);
                if (!(value instanceof Number)) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to kony.os.toCurrency");
                }
                // Uses the default locale's currency format, so the symbol and grouping follow the
                // device locale; in a US English locale 1234.5 becomes "$1,234.50".
                return new Object[]{NumberFormat.getCurrencyInstance().format(((Number) value).doubleValue())};
            }
            case "freeMemory":
                return new Object[]{(double) Runtime.getRuntime().freeMemory()};
            case "userAgent": {
                // The http.agent property is returned as-is when set. Otherwise a minimal agent
                // string is built from the release and the model.
                String agent = System.getProperty("http.agent");
                return new Object[]{agent != null ? agent : "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE
                        + "; " + Build.MODEL + ")"};
            }
            case "deviceInfo":
                return new Object[]{deviceInfo()};
            case "platform":
                return new Object[]{platform()};
            case "getDeviceCurrentOrientation":
                // Any orientation other than landscape, including undefined, is reported as
                // "portrait".
                return new Object[]{context().getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait"};
            case "loadLibrary": {
                Object name = argument(params, api);
                if (!(name instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to kony.os.loadLibrary");
                }
                try {
                    // Loads a native library by its short name. A link failure becomes LuaError
                    // code 100 and keeps the original message.
                    System.loadLibrary((String) name);
                } catch (UnsatisfiedLinkError e) {
                    throw new LuaError(100, "Error", "Library " + name + " could not be loaded: " + e.getMessage());
                }
                return null;
            }
            case "gc":
                System.gc();
                return null;
            case "getBatteryLevel": {
                Intent battery = batteryStatus();
                int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Percent is level*100/scale, so level 45 with scale 50 gives 90.0. No battery
                // data, a negative level or a non-positive scale gives -1.0, which also keeps the
                // division from running with a zero scale.
                return new Object[]{level < 0 || scale <= 0 ? -1.0 : level * 100.0 / scale};
            }
            case "getBatteryState":
                return new Object[]{batteryState(batteryStatus())};
            case "registerBatteryService": {
                Object callback = argument(params, api);
                if (!(callback instanceof Function)) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to kony.os.registerBatteryService");
                }
                registerBattery((Function) callback);
                return null;
            }
            case "unregisterBatteryService":
                // The null check makes a second unregister, or one before any register, do
                // nothing; unregisterReceiver on a receiver that is not registered throws
                // IllegalArgumentException.
                if (batteryReceiver != null) {
                    context().unregisterReceiver(batteryReceiver);
                    batteryReceiver = null;
                }
                return null;
            case "createUUID":
                return new Object[]{UUID.randomUUID().toString()};
            case "getDeviceId":
                // The secure-settings value is passed back as given, with no mapping of null to
                // nil.
                return new Object[]{Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID)};
            case "getOpenGlESVersion": {
                ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
                // A missing activity manager or missing configuration info maps to nil instead of
                // failing.
                return new Object[]{info == null ? LuaNil.nil : info.getGlEsVersion()};
            }
            case "setApplicationMode": {
                Object mode = argument(params, api);
                // Only a Double from 1 to 3 inclusive is accepted. intValue then truncates, so 2.7
                // sets mode 2.
                if (!(mode instanceof Double) || ((Double) mode) < 1 || ((Double) mode) > 3) {
                    throw new LuaError(101, "Error", "Invalid argument passed to kony.application.setApplicationMode");
                }
                KonyMain.setAppMode(((Double) mode).intValue());
                return null;
            }
            case "getApplicationMode":
                return new Object[]{(double) KonyMain.getAppMode()};
            case "announceAccessibilityHint": {
                Object text = argument(params, api);
                android.app.Activity activity = KonyMain.getActivityContext();
                if (activity != null) {
                    // The announcement touches a view, so it is posted to the main thread. The
                    // text is passed through String.valueOf, so a non-string argument is announced
                    // in its string form. With no activity, nothing is announced.
                    KonyMain.runOnMainThread(() -> activity.getWindow().getDecorView()
                            .announceForAccessibility(String.valueOf(text)));
                }
                return null;
            }
            case "isHuaweiMobileServicesAvailable":
                return new Object[]{app.ui.HuaweiServicesCheck.isHuaweiServicesAvailable()};
            case "detectDynamicInstrumentation_level2":
                return new Object[]{instrumentationLoaded()};
            default:
                return null;
        }
    }

    /**
     * Only the first parameter is checked, and nil counts as missing. This gives code 100, unlike
     * the 101 type errors thrown by callers. The message always uses the kony.os prefix.
     */
    private static Object argument(Object[] params, String api) {
        if (params == null || params.length == 0 || params[0] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.os." + api);
        }
        return params[0];
    }

    /**
     * Pixel sizes come straight from the display metrics. Screen sizes divide by density and
     * round, so 1080 px at density 2.625 gives 411.43, stored as 411.0.
     */
    private static LuaTable deviceInfo() {
        Context ctx = context();
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        LuaTable info = new LuaTable();
        info.setTable("name", "android");
        info.setTable("model", Build.MODEL);
        info.setTable("manufacturer", Build.MANUFACTURER);
        info.setTable("version", Build.VERSION.RELEASE);
        info.setTable("APILevel", (double) Build.VERSION.SDK_INT);
        info.setTable("deviceWidth", (double) metrics.widthPixels);
        info.setTable("deviceHeight", (double) metrics.heightPixels);
        info.setTable("screenWidth", (double) Math.round(metrics.widthPixels / metrics.density));
        info.setTable("screenHeight", (double) Math.round(metrics.heightPixels / metrics.density));
        info.setTable("density", (double) metrics.density);
        // Both flags are read from static fields on the application class when the call runs.
        info.setTable("category", KonyApplication.isTabletDevice ? "tablet" : "phone");
        info.setTable("type", KonyApplication.isWearDevice ? "watch" : "handheld");
        return info;
    }

    private static LuaTable platform() {
        PackageManager pm = context().getPackageManager();
        LuaTable table = new LuaTable();
        table.setTable("hasgps", pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
        table.setTable("hascamera", pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
        table.setTable("hastouchsupport", pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
        // Orientation support is reported only when the device declares both portrait and
        // landscape.
        table.setTable("hasorientationsupport", pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT)
                && pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE));
        table.setTable("hasaccelerometer", pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
        return table;
    }

    /**
     * getPackageInfo with flags 0 succeeds for a package name the package manager can see, and
     * throws NameNotFoundException otherwise.
     */
    private static boolean isInstalled(String packageName) {
        try {
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether an instrumentation agent (frida) is mapped into this process. */
    private static boolean instrumentationLoaded() {
        // Reads this process's memory map line by line. The first line containing the marker
        // string ends the scan with true.
        try (java.io.BufferedReader maps = new java.io.BufferedReader(new java.io.FileReader("/proc/self/maps"))) {
            for (String line; (line = maps.readLine()) != null; ) {
                if (line.contains("frida")) {
                    return true;
                }
            }
        } catch (java.io.IOException e) {
            // no maps to read: nothing found
        }
        // An unreadable maps file, or a scan with no match, gives false.
        return false;
    }

    private static Intent batteryStatus() {
        // Passing a null receiver registers nothing and only returns the current sticky battery
        // intent, or null when there is none.
        return context().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** "charging", "discharging", "full" or "unknown". */
    private static String batteryState(Intent battery) {
        // A missing intent or status falls to -1 and reports "unknown". Not-charging is reported
        // as "discharging".
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING: return "charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "discharging";
            case BatteryManager.BATTERY_STATUS_FULL: return "full";
            default: return "unknown";
        }
    }

    /** Calls back with the battery level and state whenever the battery changes. */
    private void registerBattery(final Function callback) {
        // The old receiver is unregistered first, so a second registration replaces the callback
        // rather than adding one. The field is reassigned right after.
        if (batteryReceiver != null) {
            context().unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                LuaTable status = new LuaTable();
                // Uses the same formula and -1.0 fallback as getBatteryLevel, so polled and pushed
                // levels agree.
                status.setTable("batterylevel", level < 0 || scale <= 0 ? -1.0 : level * 100.0 / scale);
                status.setTable("batterystate", batteryState(intent));
                android.os.Message msg = android.os.Message.obtain();
                android.os.Bundle data = new android.os.Bundle();
                // The message carries the status table under key0 in its bundle, code 1 in what
                // and the script callback in obj. This is all that is handed to the VM thread
                // handler.
                data.putSerializable("key0", status);
                msg.setData(data);
                msg.what = 1;
                msg.obj = callback;
                // When no VM thread handler exists yet, this change is dropped and the obtained
                // message is never sent.
                if (KonyMain.getVmThreadHandler() != null) {
                    KonyMain.getVmThreadHandler().sendMessage(msg);
                }
            }
        };
        // Because the battery broadcast is sticky, registering also delivers the current state, so
        // the callback gets an update right after registration.
        context().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** The OS version first. */
    public Object[] getOsVersion() {
        // Returns only the release string, in a one-element array.
        return new Object[]{Build.VERSION.RELEASE};
    }
}

/*
 * Answers kony.os calls from the scripting layer by forwarding each recognized method name to a
 * shared OSLib. Most names pass through with the same name and parameters and return its result;
 * the five capability queries instead call the library's platform method and return one value read
 * from the LuaTable it yields. loadLibrary, gc and the two battery service registrations discard
 * the library result, so they, like any unrecognized name, return null. The library is created by
 * the first constructor call and reused by every later instance.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.OSLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

public class KonyOsLib extends JSLibrary {

    /**
     * Each field holds a string literal, which the JVM interns, so execute can match an interned
     * method name against it with ==; a value built at runtime would need interning to keep
     * matching.
     */
    private static String toNumberApi = "toNumber";
    private static String toCurrencyApi = "toCurrency";
    private static String freeMemoryApi = "freeMemory";
    private static String userAgentApi = "userAgent";
    private static String deviceInfoApi = "deviceInfo";
    private static String hasGpsSupportApi = "hasGPSSupport";
    private static String hasCameraSupportApi = "hasCameraSupport";
    private static String hasTouchSupportApi = "hasTouchSupport";
    private static String hasOrientationSupportApi = "hasOrientationSupport";
    private static String deviceOrientationApi = "getDeviceCurrentOrientation";
    private static String hasAccelerometerSupportApi ="hasAccelerometerSupport";
    private static String loadLibraryApi = "loadLibrary";
    private static String gcApi = "gc";
    private static String batteryLevelApi = "getBatteryLevel";
    private static String batteryStateApi = "getBatteryState";
    private static String registerBatteryServiceApi = "registerBatteryService";
    private static String unregisterBatteryServiceApi = "unregisterBatteryService";
    private static String createUuidApi = "createUUID";
    private static String deviceIdApi = "getDeviceId";
    private static String openGlEsVersionApi = "getOpenGlESVersion";
    private static String huaweiServicesAvailableApi = "isHuaweiMobileServicesAvailable";
    private static String instrumentationLevel2Api = "detectDynamicInstrumentation_level2";

    /**
     * Static, so all instances share one OSLib; the first constructor sets it and nothing here
     * replaces it.
     */
    private static Library library;

    public KonyOsLib() {
        // Later constructions return early here, so the first OSLib stays in use.
        if(library != null) {
            return;
        }
        library = new OSLib();
    }

    @Override
    public String getNameSpace() {
        return "kony.os";
    }

    @Override
    public Object[] execute(String methodName, Object[] parameters) {

        // Interning makes an equal name the same reference as the static field, which the == chain
        // relies on; a name matching none leaves ret_values null.
        final String api_name = methodName.intern();

        Object[] ret_values = null;
        if (api_name == toNumberApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.toNumber");
            // Passes the parameters through unchanged and returns the library's result array as
            // is.
            ret_values = library.execute(toNumberApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.toNumber");

        } else if (api_name == toCurrencyApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.toCurrency");
            ret_values = library.execute(toCurrencyApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.toCurrency");

        } else if (api_name == freeMemoryApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.freeMemory");
            ret_values = library.execute(freeMemoryApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.freeMemory");

        } else if (api_name == userAgentApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.useragent");
            ret_values = library.execute(userAgentApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.useragent");

        } else if (api_name == deviceInfoApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.deviceinfo");
            ret_values = library.execute(deviceInfoApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.deviceinfo");

        } else if (api_name == hasGpsSupportApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.platform");
            // The first element of the platform result is cast to LuaTable and only its hasgps
            // entry is returned, wrapped in a one-element array; the camera, touch, orientation
            // and accelerometer branches read their own keys the same way.
            LuaTable table = (LuaTable)library.execute("platform",parameters)[0];
            ret_values = new Object[]{table.getTable("hasgps")};
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.platform");

        } else if (api_name == hasCameraSupportApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.hasCamera");
            LuaTable table = (LuaTable)library.execute("platform",parameters)[0];
            ret_values = new Object[]{table.getTable("hascamera")};
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.hasCamera");

        } else if (api_name == hasTouchSupportApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.hasTouchSupport");
            LuaTable table = (LuaTable)library.execute("platform",parameters)[0];
            ret_values = new Object[]{table.getTable("hastouchsupport")};
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.hasTouchSupport");

        } else if (api_name == hasOrientationSupportApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.hasOrientationSupport");
            LuaTable table = (LuaTable)library.execute("platform",parameters)[0];
            ret_values = new Object[]{table.getTable("hasorientationsupport")};
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.hasOrientationSupport");

        } else if (api_name == deviceOrientationApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.getDeviceCurrentOrientation");
            // Forwarded under its own name, unlike the capability queries that go through
            // platform.
            ret_values = library.execute(deviceOrientationApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.getDeviceCurrentOrientation");

        } else if (api_name == hasAccelerometerSupportApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.hasAccelerometer");
            LuaTable table = (LuaTable)library.execute("platform",parameters)[0];
            ret_values = new Object[]{table.getTable("hasaccelerometer")};
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.hasAccelerometer");

        } else if (api_name == loadLibraryApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.loadlibrary");
            // The result is not kept, so loadLibrary returns null to the script.
            library.execute(loadLibraryApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.loadlibrary");

        } else if (api_name == gcApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.gc");
            // Like loadLibrary, gc returns null whatever the library returns.
            library.execute(gcApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.gc");

        } else if (api_name == batteryLevelApi) {
            // The battery calls are forwarded without entry and exit logging.
            ret_values = library.execute(batteryLevelApi,parameters);

        } else if (api_name == batteryStateApi) {
            ret_values = library.execute(batteryStateApi,parameters);

        } else if (api_name == registerBatteryServiceApi) {
            // Registration results are discarded; both register and unregister return null.
            library.execute(registerBatteryServiceApi,parameters);

        } else if (api_name == unregisterBatteryServiceApi) {
            library.execute(unregisterBatteryServiceApi,parameters);

        } else if (api_name == createUuidApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.createUUID");
            ret_values = library.execute(createUuidApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.createUUID");

        } else if (api_name == deviceIdApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.getDeviceId");
            // The device id is the library's result array returned unchanged.
            ret_values = library.execute(deviceIdApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.getDeviceId");

        } else if (api_name == openGlEsVersionApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.getOpenGlESVersion");
            ret_values = library.execute(openGlEsVersionApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.getOpenGlESVersion");
        }
        else if (api_name == huaweiServicesAvailableApi) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.isHuaweiMobileServicesAvailable");
            // Forwarded by name like the other pass-through branches; the result array comes
            // straight from the library.
            ret_values = library.execute(huaweiServicesAvailableApi,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT  kony.os.isHuaweiMobileServicesAvailable");
        }
        else if (api_name == instrumentationLevel2Api) {
            KonyApplication.getLogger().log(1,"JSOSLib", " ENTER  kony.os.detectDynamicInstrumentation_level2");
            // Forwarded with the script's own method name, as in every pass-through branch.
            ret_values = library.execute(instrumentationLevel2Api,parameters);
            KonyApplication.getLogger().log(1,"JSOSLib", " EXIT   kony.os.detectDynamicInstrumentation_level2");

        }

        // null for unrecognized names and for the branches that discard the library result;
        // otherwise the library's array or the one-element capability array.
        return ret_values;
    }
}

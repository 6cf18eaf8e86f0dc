var os = kony.os;
kony.print("battery " + os.getBatteryLevel() + " " + os.getBatteryState());
kony.print("support " + [os.hasGPSSupport(), os.hasCameraSupport(), os.hasTouchSupport(),
    os.hasOrientationSupport(), os.hasAccelerometerSupport()].map(function (v) { return typeof v; }));
kony.print("device " + os.getDeviceCurrentOrientation() + " " +
    os.isHuaweiMobileServicesAvailable() + " " + os.detectDynamicInstrumentation_level2());
try {
    os.loadLibrary("nosuchlib");
} catch (e) {
    kony.print("caught " + e.errorCode);
}
os.registerBatteryService(function (status) {
    kony.print("service " + status.batterylevel + " " + status.batterystate);
    os.unregisterBatteryService();
});

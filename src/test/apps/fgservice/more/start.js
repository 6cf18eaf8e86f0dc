try {
    kony.application.startForegroundService(1002, "x");
} catch (e) {
    kony.print("caught " + e.errorCode);
}
kony.application.startForegroundService(1001, serviceConfig);

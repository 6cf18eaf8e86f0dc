var app = kony.application;
kony.print("ignoring " + app.isIgnoringBatteryOptimizations());
app.requestIgnoreBatteryOptimizations(onBattery);

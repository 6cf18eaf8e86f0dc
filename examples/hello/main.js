kony.print("Hello from the example app");
var info = kony.os.deviceInfo();
kony.print("Running on " + info.name + " " + info.version + ", model " + info.model);
kony.print("A new id: " + kony.os.createUUID());

kony.print("shown " + kony.automation.waitFor(["frmHome", "btnOk"], 10000));
kony.print("missing " + kony.automation.waitFor(["frmHome", "btnNone"], 600));
try { kony.automation.wait("soon"); } catch (e) { kony.print("bad wait " + e.errorCode); }
kony.print("no alert " + kony.automation.waitForAlert(600));
kony.ui.Alert({message: "hello", alertType: 0}, {});
kony.print("alert " + kony.automation.waitForAlert(5000));
kony.automation.capture();
kony.automation.device.deviceBack();
kony.print("done");

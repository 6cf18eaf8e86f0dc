kony.print("shown " + kony.automation.waitFor(["frmHome", "btnOk"], 10000));
kony.print("missing " + kony.automation.waitFor(["frmHome", "btnNone"], 600));
try { kony.automation.wait("soon"); } catch (e) { kony.print("bad wait " + e.errorCode); }
try { kony.automation.defaultWaitTime("soon"); } catch (e) { kony.print("bad default " + e.errorCode); }
kony.print("form " + kony.automation.getCurrentForm() + " " + kony.automation.getAutomationConfig().fetchScriptsFromLocalStorage);
kony.automation.report("specDone", "spec1", "{}");
kony.print("no alert " + kony.automation.waitForAlert(600));
kony.ui.Alert({message: "hello", alertType: 2, alertHandler: function (answer) { kony.print("answer " + answer); }}, {});
kony.print("alert " + kony.automation.waitForAlert(5000));
kony.automation.alert.click(1);
kony.automation.wait(300);
kony.automation.capture();
kony.automation.device.rotate(2);
kony.automation.device.deviceBack();
kony.print("done");

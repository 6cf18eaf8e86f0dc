kony.automation.gesture.longPress(["frmHome", "flxBoth"], {point: [10, 20], fingers: 1});
kony.automation.gesture.pan(["frmHome", "flxBoth"], {fingers: 1, start: {point: [0, 0]}, end: {point: [10, 10]}});
try { kony.automation.gesture.pan(["frmHome", "flxPlain"], {fingers: 1, start: {point: [0, 0]}}); } catch (e) { kony.print("no pan " + e.errorCode); }
kony.automation.wait(300);
kony.print("replayed");

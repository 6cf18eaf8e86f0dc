kony.print("shown " + kony.automation.waitFor(["frmHome", "flxBox"], 10000));
kony.automation.gesture.tap(["frmHome", "flxBox"], {point: [10, 20], fingers: 1, taps: 1});
try { kony.automation.gesture.tap(["frmHome", "flxBox"], {fingers: 1, taps: 1}); } catch (e) { kony.print("no point " + e.errorCode); }
try { kony.automation.gesture.tap(["frmHome", "flxBox"], {point: [1, 1], fingers: 1, taps: 3}); } catch (e) { kony.print("taps " + e.errorCode); }
kony.print("replayed");

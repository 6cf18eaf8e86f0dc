kony.print("shown " + kony.automation.waitFor(["frmHome", "flxBox"], 10000));
kony.automation.gesture.tap(["frmHome", "flxBox"], {point: [10, 20], fingers: 1, taps: 1});
try { kony.automation.gesture.tap(["frmHome", "flxBox"], {fingers: 1, taps: 1}); } catch (e) { kony.print("no point " + e.errorCode); }
try { kony.automation.gesture.tap(["frmHome", "flxBox"], {point: [1, 1], fingers: 1, taps: 3}); } catch (e) { kony.print("taps " + e.errorCode); }
kony.automation.gesture.swipe(["frmHome", "flxBox"], {point: [100, 100], fingers: 1, swipeDirection: 2});
kony.automation.gesture.longPress(["frmHome", "flxPress"], {point: [10, 20], fingers: 1});
kony.automation.wait(300);
kony.print("replayed");

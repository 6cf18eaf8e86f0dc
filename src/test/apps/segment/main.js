var lbl = new kony.ui.Label({id: "lbl", text: "row"}, {}, {});
try { new kony.ui.SegmentedUI2("seg"); } catch (e) { kony.print("SegmentedUI2 " + e.errorCode); }
try { kony.ui.SegmentedUI.removeAll(lbl); } catch (e) { kony.print("SegmentedUI " + e.errorCode + " " + e.message); }

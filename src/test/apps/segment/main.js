var lbl = new kony.ui.Label({id: "lbl", text: "row"}, {}, {});
try { new kony.ui.SegmentedUI2("seg"); } catch (e) { kony.print("SegmentedUI2 " + e.errorCode); }
try { kony.ui.SegmentedUI.removeAll(lbl); } catch (e) { kony.print("SegmentedUI " + e.errorCode + " " + e.message); }
var lblName = new kony.ui.Label({id: "lblName", left: "5dp", top: "5dp", width: "200dp", height: "30dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "rowTpl", left: "0dp", top: "0dp", width: "100%", height: "40dp"}, {}, {});
tpl.add(lblName);
var seg = new kony.ui.SegmentedUI2({id: "seg", rowTemplate: tpl, widgetDataMap: {lblName: "name"}}, {}, {});
kony.ui.SegmentedUI2.setData(seg, [{name: "Nile"}]);
kony.ui.SegmentedUI2.addAll(seg, [{name: "Volga"}, {name: "Rhine"}]);
kony.ui.SegmentedUI2.removeAt(seg, 0);
kony.print("SegmentedUI2 static " + seg.data.map(function (r) { return r.name; }).join(","));

var lblName = new kony.ui.Label({id: "lblName", left: "5dp", top: "5dp", width: "200dp", height: "30dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "rowTpl", left: "0dp", top: "0dp", width: "100%", height: "40dp"}, {}, {});
tpl.add(lblName);
var rows = [];
for (var i = 0; i < 30; i++) { rows.push({name: "Row " + i}); }
var seg = new kony.ui.SegmentedUI2({id: "seg", left: "0dp", top: "0dp", width: "100%", height: "300dp",
    rowTemplate: tpl, widgetDataMap: {lblName: "name"}, data: rows,
    scrollingEvents: {onPull: function (w) { kony.print("pulled " + w.id); }}}, {}, {});
var frm = new kony.ui.Form2({id: "frm", postShow: function () { kony.print("shown"); }}, {}, {});
frm.add(seg);
frm.show();

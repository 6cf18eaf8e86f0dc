var lblName = new kony.ui.Label({id: "lblName", left: "5dp", top: "5dp", width: "200dp", height: "30dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "rowTpl", left: "0dp", top: "0dp", width: "100%", height: "40dp"}, {}, {});
tpl.add(lblName);
function names(w) { return w.data.map(function (r) { return r.name; }).join(","); }
var seg = new kony.ui.SegmentedUI2({id: "seg", left: "0dp", top: "0dp", width: "100%", height: "300dp",
    rowTemplate: tpl, widgetDataMap: {lblName: "name"}, enableReordering: true,
    data: [{name: "Apple"}, {name: "Banana"}, {name: "Cherry"}],
    onDragCompleted: function (w, from, to) { kony.print("dragged " + from.rowIndex + " " + to.rowIndex + " " + names(w)); }}, {}, {});
var frm = new kony.ui.Form2({id: "frm", postShow: function () { kony.print("shown"); }}, {}, {});
frm.add(seg);
frm.show();

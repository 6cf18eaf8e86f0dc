var lblName = new kony.ui.Label({id: "lblName", left: "5dp", top: "5dp", width: "200dp", height: "30dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "rowTpl", left: "0dp", top: "0dp", width: "100%", height: "40dp"}, {}, {});
tpl.add(lblName);
var seg = new kony.ui.SegmentedUI2({id: "seg", left: "0dp", top: "0dp", width: "100%", height: "300dp",
    rowTemplate: tpl, widgetDataMap: {lblName: "name"}, separatorRequired: true, separatorThickness: 2, separatorColor: "ff0000ff",
    onRowClick: function (w, s, r) { kony.print("clicked " + s + " " + r + " " + w.selectedRowItems[0].name); }}, {}, {});
seg.setData([{name: "Apple"}, {name: "Banana"}, {name: "Cherry"}]);
seg.addDataAt({name: "Avocado"}, 1);
kony.print("rows " + seg.data.length + " " + seg.data[1].name);
try { seg.addAll("x"); } catch (e) { kony.print("addAll error " + e.errorCode); }
var frm = new kony.ui.Form2({id: "frm", postShow: function () {
    var first = seg.getFirstVisibleRow();
    kony.print("first " + first.sectionIndex + " " + first.rowIndex);
}}, {}, {});
frm.add(seg);
frm.show();

var lblName = new kony.ui.Label({id: "lblName", left: "10dp", top: "10dp", width: "150dp", height: "40dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "coverTpl", left: "0dp", top: "0dp", width: "100%", height: "100%"}, {}, {});
tpl.add(lblName);
var seg = new kony.ui.SegmentedUI2({id: "segCover", left: "0dp", top: "0dp", width: "100%", height: "200dp",
    viewType: 2, selectionBehavior: 2, rowTemplate: tpl, widgetDataMap: {lblName: "name"},
    onRowClick: function (w, s, r, on) { kony.print("picked " + s + " " + r + " " + on + " " + w.selectedRowItems.length); }}, {}, {});
seg.setData([["Fruit", [{name: "Apple"}, {name: "Banana"}]], ["Nuts", [{name: "Cashew"}]]]);
seg.removeAt(0, 0);
kony.print("sections " + seg.data.length + " " + seg.data[0][1][0].name + " " + seg.data[1][1][0].name);
try { seg.removeAt(5, 1); } catch (e) { kony.print("removeAt error " + e.errorCode); }
var frm = new kony.ui.Form2({id: "frm", postShow: function () { kony.print("shown"); }}, {}, {});
frm.add(seg);
frm.show();

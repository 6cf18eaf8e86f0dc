var lblTitle = new kony.ui.Label({id: "lblTitle", left: "10dp", top: "10dp", width: "200dp", height: "40dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "pageTpl", left: "0dp", top: "0dp", width: "100%", height: "100%",
    skin: {background: {backgroundType: 1, backgroundColor: "ffaa00ff"}}}, {}, {});
tpl.add(lblTitle);
var seg = new kony.ui.SegmentedUI2({id: "segPages", left: "0dp", top: "0dp", width: "100%", height: "300dp",
    viewType: 1, needPageIndicator: true, rowTemplate: tpl, widgetDataMap: {lblTitle: "title"},
    onSwipe: function (w, s, r) { kony.print("swiped " + s + " " + r); },
    onRowClick: function (w, s, r) { kony.print("clicked " + s + " " + r + " " + w.selectedRowItems[0].title); }}, {}, {});
seg.setData([{title: "Page one"}, {title: "Page three"}]);
seg.addDataAt({title: "Page two"}, 1);
kony.print("pages " + seg.data.length + " " + seg.data[1].title);
try { seg.setDataAt({title: "x"}, 9); } catch (e) { kony.print("setDataAt error " + e.errorCode); }
try { seg.setData("x"); } catch (e) { kony.print("setData error " + e.errorCode); }
var frm = new kony.ui.Form2({id: "frm", postShow: function () {
    seg.addAll([{title: "Page four"}]);
    seg.selectedRowIndex = [0, 2];
    kony.print("shown " + seg.data.length);
}}, {}, {});
frm.add(seg);
frm.show();

var lblName = new kony.ui.Label({id: "lblName", left: "5dp", top: "5dp", width: "200dp", height: "30dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "rowTpl", left: "0dp", top: "0dp", width: "100%", height: "40dp",
    skin: {background: {backgroundType: 1, backgroundColor: "ffcc80ff"}}}, {}, {});
tpl.add(lblName);
var lblHdr = new kony.ui.Label({id: "lblHdr", left: "5dp", top: "0dp", width: "200dp", height: "30dp"}, {}, {});
var hdr = new kony.ui.FlexContainer({id: "hdrTpl", left: "0dp", top: "0dp", width: "100%", height: "30dp",
    skin: {background: {backgroundType: 1, backgroundColor: "3366ccff"}}}, {}, {});
hdr.add(lblHdr);
var seg = new kony.ui.SegmentedUI2({id: "seg", left: "0dp", top: "0dp", width: "100%", height: "400dp",
    rowTemplate: tpl, sectionHeaderTemplate: hdr, widgetDataMap: {lblName: "name", lblHdr: "title"}, selectionBehavior: 2,
    onRowClick: function (w, s, r) { kony.print("selected " + JSON.stringify(w.selectedRowIndices)); }}, {}, {});
seg.setData([[{title: "Fruits"}, [{name: "Apple"}, {name: "Banana", metainfo: {skin: {background: {backgroundType: 1, backgroundColor: "90caf9ff"}}}}]], [{title: "Vegetables"}, [{name: "Carrot"}, {name: "Bean"}]]]);
kony.print("sections " + seg.data.length + " " + seg.data[1][0].title);
var frm = new kony.ui.Form2({id: "frm", postShow: function () {
    seg.setDataAt({name: "Apricot"}, 0, 0);
    kony.print("replaced " + seg.data[0][1].length + " " + seg.data[0][1][0].name);
    var found = seg.searchText([{searchableWidgets: ["lblName"], textToSearch: "an", searchType: 0}]);
    kony.print("found " + JSON.stringify(found));
    kony.print("found6 " + JSON.stringify(seg.searchText([{searchableWidgets: ["lblName"], textToSearch: "an", searchType: 6}])));
    seg.clearSearch();
    kony.print("shown");
}}, {}, {});
frm.add(seg);
frm.show();

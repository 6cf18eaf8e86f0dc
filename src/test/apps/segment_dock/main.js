var lblName = new kony.ui.Label({id: "lblName", left: "5dp", top: "5dp", width: "200dp", height: "30dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "rowTpl", left: "0dp", top: "0dp", width: "100%", height: "40dp"}, {}, {});
tpl.add(lblName);
var lblHdr = new kony.ui.Label({id: "lblHdr", left: "5dp", top: "0dp", width: "200dp", height: "30dp"}, {}, {});
var hdr = new kony.ui.FlexContainer({id: "hdrTpl", left: "0dp", top: "0dp", width: "100%", height: "30dp",
    skin: {background: {backgroundType: 1, backgroundColor: "3366ccff"}}}, {}, {});
hdr.add(lblHdr);
var data = [];
["Fruits", "Vegetables"].forEach(function (title) {
    var rows = [];
    for (var i = 0; i < 10; i++) { rows.push({name: title + " " + i}); }
    data.push([{title: title}, rows]);
});
function say(text) { return function (w) { kony.print(text + " " + w.id); }; }
var seg = new kony.ui.SegmentedUI2({id: "seg", left: "0dp", top: "0dp", width: "100%", height: "300dp",
    rowTemplate: tpl, sectionHeaderTemplate: hdr, widgetDataMap: {lblName: "name", lblHdr: "title"}, data: data,
    onScrollStart: say("scroll start"), onScrollEnd: say("scroll end"),
    scrollingEvents: {onReachingBegining: say("reached begin"), onReachingEnd: say("reached end")}}, {}, {dockSectionHeaders: true});
var frm = new kony.ui.Form2({id: "frm", postShow: function () { kony.print("shown"); }}, {}, {});
frm.add(seg);
frm.show();

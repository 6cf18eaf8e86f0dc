var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var sc = new kony.ui.FlexScrollContainer({id: "sc", left: "0dp", top: "0dp", width: "100%", height: "200dp",
    scrollDirection: 2}, {}, {});
for (var j = 0; j < 10; j++) {
    sc.add(new kony.ui.Label({id: "item" + j, text: "Item " + j, left: "0dp", top: (j * 60) + "dp", width: "100%", height: "50dp"}, {}, {}));
}
frm.add(sc);
for (var i = 0; i < 20; i++) {
    frm.add(new kony.ui.Label({id: "lbl" + i, text: "Row " + i, left: "10dp", top: (240 + i * 80) + "dp", width: "200dp", height: "80dp"}, {}, {}));
}
frm.show();
kony.automation.start("automation/scroll.js", {});

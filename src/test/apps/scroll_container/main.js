var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var sc = new kony.ui.FlexScrollContainer({id: "sc", left: "0dp", top: "0dp", width: "100%", height: "200dp",
    scrollDirection: 2, enableScrolling: false, bounces: false}, {}, {});
for (var i = 0; i < 10; i++) {
    sc.add(new kony.ui.Label({id: "item" + i, text: "Item " + i, left: "0dp", top: (i * 60) + "dp", width: "100%", height: "50dp"}, {}, {}));
}
frm.add(sc);
try {
    new kony.ui.FlexScrollContainer("sc2");
} catch (e) {
    kony.print("error " + e.errorCode);
}
frm.postShow = function () { kony.print("shown"); };
frm.show();

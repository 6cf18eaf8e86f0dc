var frm = new kony.ui.Form2({id: "frm"}, {}, {});
for (var i = 0; i < 23; i++) {
    frm.add(new kony.ui.Label({id: "lbl" + i, text: "Row " + i, left: "10dp", top: (i * 80) + "dp", width: "200dp", height: "80dp"}, {}, {}));
}
frm.postShow = function () { kony.print("shown"); };
frm.show();

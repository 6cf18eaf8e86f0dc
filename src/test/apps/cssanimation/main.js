var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", left: "0dp", top: "0dp", width: "200dp", height: "200dp"}, {}, {});
var lbl = new kony.ui.Label({id: "lbl", text: "growing", left: "0dp", top: "0dp", width: "100dp", height: "20dp"}, {}, {});
box.add(lbl);
frm.add(box);
frm.show();

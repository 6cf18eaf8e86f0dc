var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", left: "10dp", top: "20dp", width: "200dp", height: "100dp"}, {}, {});
box.add(new kony.ui.Label({id: "a", text: "a", left: "10dp", top: "10%", width: "50%", height: "20px"}, {}, {}),
    new kony.ui.Label({id: "b", text: "b", centerX: "50%", centerY: "50%", width: "40dp", height: "40dp"}, {}, {}),
    new kony.ui.Label({id: "c", text: "c", right: "0dp", bottom: "0dp", width: "20dp", height: "10dp"}, {}, {}),
    new kony.ui.Label({id: "d", text: "d", left: "5dp", right: "5dp", top: "0dp", bottom: "90dp"}, {}, {}));
frm.add(box);
frm.show();
var flow = new kony.ui.FlexContainer({id: "flow", left: "0dp", top: "130dp", width: "100dp", height: "100dp", layoutType: 2}, {}, {});
flow.add(new kony.ui.Label({id: "f1", text: "1", top: "5dp", height: "20dp", width: "100%"}, {}, {}),
    new kony.ui.Label({id: "f2", text: "2", top: "5dp", height: "20dp", width: "100%"}, {}, {}));
frm.add(flow);

try { kony.application.setupWidgetDataRecording({mode: 0}, "x"); } catch (e) { kony.print("error " + e.errorCode); }
kony.print("setup " + kony.application.setupWidgetDataRecording({mode: 0}));
var frm = new kony.ui.Form2({id: "frmHome"}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", left: "10dp", top: "20dp", width: "200dp", height: "100dp"}, {}, {});
box.add(new kony.ui.Label({id: "lbl", text: "Hello", left: "5dp", top: "6dp", width: "100dp", height: "40dp"}, {}, {}));
frm.add(box);
frm.postShow = function () { kony.print("shown"); };
frm.show();

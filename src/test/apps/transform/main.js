var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var lbl = new kony.ui.Label({id: "lbl", text: "turned", left: "20dp", top: "20dp", width: "100dp", height: "50dp"}, {}, {});
frm.add(lbl);
frm.show();
var t = kony.ui.makeAffineTransform();
t.scale(2, 0.5);
t.translate("10px", "20px");
t.rotate(30);
t.rotate3D(60, 1, 0, 0);
t.setPerspective(1000);
lbl.transform = t;
try {
    kony.ui.createAnimation();
} catch (e) {
    kony.print("error " + e.errorCode);
}
kony.print("done");

var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", left: "0dp", top: "0dp", width: "200dp", height: "200dp"}, {}, {});
box.add(new kony.ui.Button({id: "btn", text: "tap me", left: "0dp", top: "0dp", width: "100dp", height: "100dp"}, {}, {}));
frm.add(box);
var tapId = box.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (w, info) {
    kony.print("tap " + w.id + " " + info.gestureType);
});
kony.print("id " + tapId);
frm.show();

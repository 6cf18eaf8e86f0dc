var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", left: "0dp", top: "0dp", width: "300dp", height: "300dp"}, {}, {});
box.add(new kony.ui.Button({id: "btn", text: "drag me", left: "0dp", top: "0dp", width: "100%", height: "100%"}, {}, {}));
frm.add(box);
box.setGestureRecognizer(2, {fingers: 1, swipedistance: 20, swipevelocity: 10}, function (w, info) {
    kony.print("swipe " + w.id + " " + info.swipeDirection);
});
box.setGestureRecognizer(3, {fingers: 1, pressDuration: 1}, function (w, info) {
    kony.print("long press " + w.id + " " + info.gestureType);
});
frm.show();

var frm = new kony.ui.Form2({id: "frmHome"});
var plain = new kony.ui.FlexContainer({id: "flxPlain", left: "0dp", top: "0dp", width: "300dp", height: "200dp"});
var both = new kony.ui.FlexContainer({id: "flxBoth", left: "0dp", top: "210dp", width: "300dp", height: "100dp"});
frm.add(plain, both);
plain.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (w) { kony.print("tap " + w.id); });
plain.setGestureRecognizer(2, {fingers: 1, swipedistance: 20, swipevelocity: 10}, function (w, info) {
    kony.print("swipe " + w.id + " " + info.swipeDirection);
});
plain.setGestureRecognizer(3, {fingers: 1, pressDuration: 1}, function (w) { kony.print("long " + w.id); });
both.setGestureRecognizer(4, {fingers: 1}, function (w, info) { kony.print("pan " + w.id + " " + info.gestureState); });
both.setGestureRecognizer(3, {fingers: 1, pressDuration: 1}, function (w) { kony.print("long " + w.id); });
frm.show();

var frm = new kony.ui.Form2({id: "frmHome"});
var box = new kony.ui.FlexContainer({id: "flxBox", left: "0dp", top: "0dp", width: "200dp", height: "200dp"});
frm.add(box);
box.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (widget, info) {
    kony.print("tap " + widget.id + " " + info.gestureX + " " + info.gestureY);
});
box.setGestureRecognizer(2, {fingers: 1}, function (widget, info) {
    kony.print("swipe " + widget.id + " " + info.swipeDirection);
});
var pressBox = new kony.ui.FlexContainer({id: "flxPress", left: "0dp", top: "210dp", width: "200dp", height: "100dp"});
frm.add(pressBox);
pressBox.setGestureRecognizer(3, {fingers: 1, pressDuration: 1}, function (widget, info) {
    kony.print("long " + widget.id);
});
frm.show();
kony.automation.start("automation/replay.js", {});

var frm = new kony.ui.Form2({id: "frmHome"});
var box = new kony.ui.FlexContainer({id: "flxBox", left: "0dp", top: "0dp", width: "200dp", height: "200dp"});
frm.add(box);
box.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (widget, info) {
    kony.print("tap " + widget.id + " " + info.gestureX + " " + info.gestureY);
});
frm.show();
kony.automation.start("automation/replay.js", {});

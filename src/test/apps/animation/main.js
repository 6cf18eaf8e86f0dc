var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", left: "0dp", top: "0dp", width: "300dp", height: "300dp"}, {}, {});
var lbl = new kony.ui.Label({id: "lbl", text: "moving", left: "0dp", top: "10dp", width: "100dp", height: "40dp"}, {}, {});
box.add(lbl);
frm.add(box);
frm.show();
try {
    kony.ui.createAnimation({"50": {left: "20dp"}});
} catch (e) {
    kony.print("error " + e.errorCode);
}
var t = kony.ui.makeAffineTransform();
t.rotate(90);
var anim = kony.ui.createAnimation({
    "0": {left: "0dp", opacity: 1, backgroundColor: "ff000000", stepConfig: {timingFunction: 1}},
    "100": {left: "50dp", opacity: 0.5, backgroundColor: "0000ffff", transform: t, stepConfig: {timingFunction: 1}}
});
lbl.animate(anim, {duration: 0.3, iterationCount: 1, fillMode: 0, delay: 0}, {
    animationStart: function () { kony.print("start"); },
    animationEnd: function () { kony.print("end " + lbl.left + " " + lbl.opacity + " " + lbl.backgroundColor); }
});

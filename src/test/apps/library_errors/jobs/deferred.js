kony.lang.setUncaughtExceptionHandler(function (e) { kony.print("uncaught " + e.message); });
var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var btn = new kony.ui.Button({id: "btn", text: "OK", width: "100dp", height: "40dp"}, {}, {});
frm.add(btn);
frm.show();
btn.setBadge(5);
btn.animate(kony.ui.createAnimation({"0": {left: "0dp"}, "100": {left: "50dp", backgroundColor: "ff0000ff"}}),
    {duration: 0.2}, {});
kony.automation.start("automation/type.js", {});

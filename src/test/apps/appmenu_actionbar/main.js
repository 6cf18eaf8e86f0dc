var app = kony.application;
var frm = new kony.ui.Form2({id: "frm"}, {}, {});
frm.add(new kony.ui.Label({id: "lbl", text: "top", left: "0dp", top: "0dp", width: "100dp", height: "40dp"}, {}, {}));
app.createAppMenu("main", [["home", "Home", "home.png", function () { kony.print("picked home"); }],
    ["about", "About", "about.png", function () { kony.print("picked about"); }]], null, null);
app.setCurrentAppMenu("main");
kony.print("current " + app.getCurrentAppMenu());
frm.show();

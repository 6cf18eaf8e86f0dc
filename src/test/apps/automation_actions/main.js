var frm = new kony.ui.Form2({id: "frmHome"}, {}, {});
frm.add(new kony.ui.Button({id: "btnOk", text: "OK", left: "0dp", top: "0dp", width: "100dp", height: "40dp",
    onClick: function (b) { kony.print("clicked " + b.id); }}, {}, {}));
var txt = new kony.ui.TextBox2({id: "txtName", left: "0dp", top: "50dp", width: "200dp", height: "40dp"}, {}, {});
frm.add(txt);
frm.add(new kony.ui.Map({id: "map", left: "0dp", top: "100dp", width: "100%", height: "300dp", zoomLevel: 12,
    onClick: function (m, loc) { kony.print("map " + Math.round(loc.lat * 100) / 100 + "," + Math.round(loc.lon * 100) / 100); }},
    {}, {}));
frm.show();
kony.application.createAppMenu("m", [["home", "Home", "home.png", function () { kony.print("menu home"); }]], null, null);
kony.automation.start("automation/act.js", {});

var lbl = new kony.ui.Label({id: "lbl", text: "row", left: "0dp", top: "0dp", width: "150dp", height: "40dp"}, {}, {});
var btn = new kony.ui.Button({id: "btn", text: "go", left: "150dp", top: "0dp", width: "100dp", height: "40dp",
    onClick: function (w) { kony.print("click " + w.id); }}, {}, {});
var tmpl = new kony.ui.FlexContainer({id: "row", left: "0dp", top: "0dp", width: "100%", height: "40dp"}, {}, {});
tmpl.add(lbl, btn);
var r1 = tmpl.clone("r1_");
r1.top = "50dp";
r1.r1_lbl.text = "first";
kony.print("clone " + r1.id + " " + r1.r1_lbl.text + " " + r1.r1_btn.text + " template " + tmpl.lbl.text);
kony.print("clone widgets " + r1.widgets().map(function (w) { return w.id; }).join(",") + " " + (r1.widgets()[0] === r1.r1_lbl));
var frm = new kony.ui.Form2({id: "frm", postShow: function () { kony.print("shown"); }}, {}, {});
frm.add(tmpl, r1);
frm.show();

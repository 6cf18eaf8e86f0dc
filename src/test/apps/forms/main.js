var frm = new kony.ui.Form2({id: "frm", postShow: function (f) { kony.print("postShow " + f.id); }}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", width: "100%", height: "200dp"}, {}, {});
var lbl = new kony.ui.Label({id: "lbl", text: "Hello", top: "10dp"}, {}, {});
var btn = new kony.ui.Button({id: "btn", text: "Go", top: "60dp",
    onClick: function (b) { lbl.text = "clicked " + b.id; kony.print(lbl.text); }}, {}, {});
box.add(lbl, btn);
frm.add(box);
frm.show();
kony.print("shown " + kony.ui.form.getCurrentForm().id + " " + frm.box.widgets().length + " " + frm.box.lbl.text);
box.replaceAt(new kony.ui.Label({id: "lbl2", text: "Two"}, {}, {}), 0);
kony.print("replaced " + box.widgets()[0].id + " " + box.widgets().length);
box.addAt(lbl, 0);
box.removeAt(1);
kony.print("after " + box.widgets().map(function (w) { return w.id; }).join(","));
box.add(lbl);
kony.print("again " + box.widgets().map(function (w) { return w.id; }).join(","));
try { new kony.ui.Label("lbl3"); } catch (e) { kony.print("error " + e.errorCode); }
try { box.addAt(lbl); } catch (e) { kony.print("error " + e.errorCode); }

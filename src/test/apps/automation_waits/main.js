var frm = new kony.ui.Form2({id: "frmHome"});
frm.add(new kony.ui.Button({id: "btnOk", text: "OK", left: "0dp", top: "0dp", width: "100dp", height: "50dp"}));
frm.show();
kony.automation.start("automation/waits.js", {});

var blank = new kony.ui.Toast({text: "   "});
blank.show();
var t = new kony.ui.Toast({text: "Saved", duration: 1, alignConfig: {gravity: 2, x: "0px", y: "10px"}});
kony.ui.Toast.show(t);
t.text = "Saved again";
t.show();
kony.print("toasts shown");

var a = window.Alert({message: "Save changes?", alertType: 2, alertTitle: "Confirm", yesLabel: "Save", noLabel: "Discard",
    alertHandler: function (answer) { kony.print("answer " + answer); }});
kony.print("alert " + (a !== undefined));
try { window.Alert("no table"); } catch (e) { kony.print("error " + e.errorCode); }

var frm = new kony.ui.Form2({id: "frm"}, {}, {});
frm.add(new kony.ui.Label({id: "lbl", text: "Form", top: "10dp", left: "10dp"}, {}, {}));
var pop = new kony.ui.Popup({id: "pop", width: "80%", height: "150dp", isModal: false,
    skin: {background: {color: "ffffffff"}, border: {color: "0000ffff", width: 2}},
    onHide: function (p) { kony.print("hidden " + p.id); }}, {}, {});
pop.add(new kony.ui.Label({id: "msg", text: "Hello popup", top: "20dp", left: "20dp"}, {}, {}));
frm.postShow = function () {
    pop.show();
    kony.print("shown " + pop.widgets().length);
};
frm.show();

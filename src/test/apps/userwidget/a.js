_kony.mvc.initializeMasterController = function (name, id, params) {
    var root = new kony.ui.FlexContainer({id: id, width: "100%", height: "50dp"}, {}, {});
    root.add(new kony.ui.Label({id: "title", text: "Card"}, {}, {}));
    kony.print("init " + name + " " + id);
    return root;
};
_kony.mvc.setMasterContract = function (widget) { kony.print("contract " + widget.id); };
var app = kony.application;
app.registerMaster({namespace: "com.demo", classname: "Card", name: "com.demo.Card"});
try {
    app.registerMaster({namespace: "com.demo", classname: "Card", name: "com.demo.Card"});
} catch (e) {
    kony.print("caught " + e.errorCode);
}
var card = new com.demo.Card({id: "card1", top: "10dp", isVisible: true}, {}, {});
var frm = new kony.ui.Form2({id: "frm"}, {}, {});
frm.add(card);
_kony.mvc.showForm(frm);
card.setVisibility(false);
kony.print("card " + card.id + " " + card.isVisible + " " + kony.ui.form.getCurrentForm().id);

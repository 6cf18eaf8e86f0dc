var frm = new kony.ui.Form2({id: "frm"}, {}, {});
frm.add(new kony.ui.Label({id: "lbl", text: "Form"}, {}, {}));
var content = new kony.ui.FlexContainer({id: "sheetBox", width: "100%", height: "150dp"}, {}, {});
content.add(new kony.ui.Label({id: "sheetLbl", text: "In the sheet"}, {}, {}));
var sheet = new kony.ui.BottomSheet({contentWidget: content, peekHeight: 120, backgroundTransparency: 40,
    onShow: function () { kony.print("onShow"); sheet.setState(3); sheet.dismiss(); },
    onExpanded: function () { kony.print("onExpanded"); },
    onDismiss: function () { kony.print("onDismiss " + sheet.peekHeight); }});
frm.show();
sheet.show();
kony.print("show asked");

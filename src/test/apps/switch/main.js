var skin = {onFontColor: "ffffffff", offFontColor: "000000ff",
    checkedFill: "00aa00ff", uncheckedFill: "888888ff", thumbFill: "0000ffff"};
var sw = new kony.ui.Switch({id: "sw", left: "10dp", top: "10dp", width: "150dp", height: "50dp", leftSideText: "ON",
    rightSideText: "OFF", skin: skin, onSlide: function (w) { kony.print("slid " + w.id + " " + w.selectedIndex); }}, {}, {});
try {
    new kony.ui.Switch("sw2");
} catch (e) {
    kony.print("error " + e.errorCode + ": " + e.message);
}
var frm = new kony.ui.Form2({id: "frm", postShow: function () {
    sw.selectedIndex = 0;
    kony.print("shown " + sw.selectedIndex);
}}, {}, {});
frm.add(sw);
frm.show();

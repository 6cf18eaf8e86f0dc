var red = {background: {backgroundType: 1, backgroundColor: "ff0000ff"}};
var blue = {background: {backgroundType: 1, backgroundColor: "3366ccff"},
    border: {borderWidth: 4, borderType: 12, borderColor: "00ff00ff"},
    font: {fontColor: "ffff00ff", fontSize: 18}};
var lbl = new kony.ui.Label({id: "lbl", text: "skinned", left: "0dp", top: "0dp", width: "100dp", height: "50dp",
    skin: red}, {}, {});
var frm = new kony.ui.Form2({id: "frm", postShow: function () { lbl.skin = blue; kony.print("reskinned"); }}, {}, {});
frm.add(lbl);
frm.show();

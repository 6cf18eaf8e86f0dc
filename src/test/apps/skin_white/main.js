var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", left: "0dp", top: "0dp", width: "200dp", height: "200dp",
    skin: {background: {backgroundType: 1, backgroundColor: "202020ff"}}}, {}, {});
box.add(new kony.ui.Label({id: "white", text: "white", left: "10dp", top: "10dp", width: "100dp", height: "40dp",
    skin: {background: {backgroundType: 1, backgroundColor: "ffffffff"}, font: {fontColor: "000000ff"}}}, {}, {}));
box.add(new kony.ui.Label({id: "bad", text: "bad", left: "10dp", top: "100dp", width: "100dp", height: "40dp",
    skin: {background: {backgroundType: 1, backgroundColor: "nocolour"}, font: {fontColor: "ffffffff"}}}, {}, {}));
frm.add(box);
frm.show();

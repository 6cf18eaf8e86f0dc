var red = {background: {backgroundType: 1, backgroundColor: "ff0000ff"}};
var solid = new kony.ui.Line({id: "solid", left: "0dp", top: "10dp", width: "100dp", height: "4dp", skin: red}, {}, {});
var dotted = new kony.ui.Line({id: "dotted", left: "0dp", top: "30dp", width: "100dp", height: "4dp", lineStyle: 1,
    skin: red}, {}, {});
var frm = new kony.ui.Form2({id: "frm", postShow: function () { kony.print("lines shown"); }}, {}, {});
frm.add(solid, dotted);
frm.show();

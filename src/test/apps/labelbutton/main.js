var blue = {background: {backgroundType: 1, backgroundColor: "3366ccff"}, font: {fontColor: "ffff00ff", fontSize: 16}};
var lbl = new kony.ui.Label({id: "lbl", text: "Hello label", left: "10dp", top: "10dp", width: "200dp", height: "40dp",
    skin: blue, contentAlignment: 5, padding: [5, 0, 5, 0]}, {}, {});
var btn = new kony.ui.Button({id: "btn", text: "Press me", padding: [20, 0, 0, 0], paddingInPixel: true, left: "10dp", top: "60dp", width: "200dp", height: "50dp",
    onClick: function (w) { lbl.text = "clicked " + w.id; kony.print(lbl.text); },
    rippleBackground: {rippleColor: "00000080", contentLayers: [{background: "ffffffff", backgroundType: 0}]},
    contextMenu: [{id: "copy", text: "Copy", onClick: function (w, id) { kony.print("menu " + id + " on " + w.id); }},
        {id: "hidden", text: "Hidden", isVisible: false}]}, {}, {});
var frm = new kony.ui.Form2({id: "frm", postShow: function () {
    btn.setBadge("3");
    kony.print("shown");
}}, {}, {});
try { new kony.ui.Button("btn2"); } catch (e) { kony.print("button error " + e.errorCode); }
frm.add(lbl, btn);
frm.show();

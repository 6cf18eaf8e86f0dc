var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var ar = new kony.ui.ARRenderer({id: "ar", left: "0dp", top: "0dp", width: "100%", height: "100%",
    placeholderText: "Point at the poster", enableCloudAnchors: true, sceneConfig: {anchorType: 2}}, {}, {});
frm.add(ar);
frm.show();
kony.print("shown");

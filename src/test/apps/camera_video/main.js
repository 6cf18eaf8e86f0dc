var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var cam = new kony.ui.Camera({id: "cam", left: "0dp", top: "0dp", width: "100%", height: "100%",
    onCapture: function (w, uri) { kony.print("captured " + w.id + " " + (uri.indexOf(".mp4") > 0)); },
    onFailure: function (w, code) { kony.print("failure " + code); }}, {}, {});
frm.add(cam);
frm.show();
kony.print("shown");

var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var cam = new kony.ui.ml.MLCamera({id: "cam", left: "0dp", top: "0dp", width: "100%", height: "100%",
    onFailure: function (w, code) { kony.print("failure " + w.id + " " + code); }}, {}, {});
frm.add(cam);
frm.show();
try { cam.setImageClassifier("colour_model"); } catch (e) { kony.print("error " + e.errorCode); }
kony.ui.ml.MLCamera.startDetection(cam);
kony.print("detecting");

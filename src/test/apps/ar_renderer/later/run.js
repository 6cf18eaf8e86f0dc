ar.startRendering();
ar.add([{id: "m2"}]);
ar.startARImageDetection([{referenceImage: "poster", overlayType: "image", overlayImage: "poster_overlay"}],
    function (r) { kony.print("detection " + r.status + " " + r.images); });
ar.hostCloudAnchor([{id: "m1", callback: function (r) {
    kony.print("host " + r.id + " " + r.status + " " + r.message.split("\n")[1]); }}]);
try {
    ar.add();
} catch (e) {
    kony.print("add error " + e.errorCode + " " + e.message);
}

var id = kony.location.watchPosition(function (pos) {
    kony.print("update " + pos.coords.latitude + "," + pos.coords.longitude);
}, null, {improveBGLocationUpdateFrequency: true, minimumTime: 0});
kony.print("watch " + id);

var n = 0;
var id = kony.location.watchPosition(function (pos) {
    n++;
    kony.print("watch " + n + " " + pos.coords.latitude);
    if (n == 2) {
        kony.location.clearWatch(id);
        kony.print("cleared " + id);
    }
}, function (err) {
    kony.print("error " + err.code + " " + err.message);
}, {minimumTime: 0});

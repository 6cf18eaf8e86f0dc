kony.location.watchPosition(function (pos) {
    kony.print("foreground " + pos.coords.latitude);
}, null, {minimumTime: 0});
kony.location.watchPosition(function (pos) {
    kony.print("background " + pos.coords.latitude);
}, null, {minimumTime: 0, requireBackgroundAccess: true});

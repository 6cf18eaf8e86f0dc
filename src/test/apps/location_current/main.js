kony.location.getCurrentPosition(function (pos) {
    kony.print("position " + pos.coords.latitude + "," + pos.coords.longitude);
}, function (err) {
    kony.print("error " + err.code + " " + err.message);
}, {timeout: 5000, maximumAge: 60000});

kony.location.getCurrentPosition(function (pos) {
    kony.print("late position " + pos.coords.latitude);
}, function (err) {
    kony.print("error " + err.code + " " + err.message);
}, {timeout: 1000});

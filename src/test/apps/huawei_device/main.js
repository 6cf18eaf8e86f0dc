kony.print("huawei " + kony.os.isHuaweiMobileServicesAvailable());
kony.print("decode " + kony.map.decode("_p~iF~ps|U"));
kony.location.getCurrentPosition(function (pos) {
    kony.print("position " + pos.coords.latitude + "," + pos.coords.longitude);
}, function (err) {
    kony.print("error " + err.code + " " + err.message);
}, {maximumAge: 60000});

kony.print("huawei " + kony.os.isHuaweiMobileServicesAvailable());
kony.print("decode " + kony.map.decode("_p~iF~ps|U"));
kony.location.getCurrentPosition(function (pos) {
    kony.print("position " + pos.coords.latitude + "," + pos.coords.longitude);
}, function (err) {
    kony.print("error " + err.code + " " + err.message);
}, {maximumAge: 60000});
kony.location.setGeofencesCallback(function (r) {
    kony.print("geofence " + r.state + " " + (r.successInfo ? r.successInfo.successCode : r.errorInfo.errorCode));
});
kony.location.createGeofences([{geofenceID: "office", lat: 48.86, lon: 2.35, radius: "100"}]);

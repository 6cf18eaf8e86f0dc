kony.location.setGeofencesCallback(function (r) {
    kony.print(r.state + " " + r.geofenceID + " " + r.lat);
});
kony.location.createGeofences([{geofenceID: "home", lat: 17.4, lon: 78.5, radius: "150"}]);

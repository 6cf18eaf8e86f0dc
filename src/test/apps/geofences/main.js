kony.location.setGeofencesCallback(function (r) {
    var info = r.errorInfo ? r.errorInfo.errorCode : r.successInfo.successCode;
    kony.print(r.state + " " + r.geofenceID + " " + info);
});
kony.location.createGeofences([
    {geofenceID: "home", lat: 17.4, lon: 78.5, radius: "150"},
    {geofenceID: "home", lat: 17.5, lon: 78.5, radius: "150"},
    {geofenceID: "work", lat: 17.4, lon: 78.4, radius: "wide"}
]);

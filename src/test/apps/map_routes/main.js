function searchRoute(url) {
    kony.map.searchRoutes({directionServiceUrl: url, origin: {lat: 17.4, lon: 78.4},
        destination: {address: "Main Street"}, transportMode: "walking"}, function (routes) {
        var route = routes[0];
        kony.print("routes " + routes.length + " distance " + route.distance + " legs " + route.legs.length
            + " steps " + route.legs[0].steps.length + " points " + route.polylinePoints.length);
    }, function (code, message) {
        kony.print("error " + code + " " + message);
    });
}
try {
    kony.map.searchRoutes({});
} catch (e) {
    kony.print("thrown " + e.errorCode);
}

var square = [{lat: 0, lon: 0}, {lat: 0, lon: 1}, {lat: 1, lon: 1}, {lat: 1, lon: 0}];
var line = [{lat: 0, lon: 0}, {lat: 1, lon: 1}];
function has(type, lat, lon, shape) {
    return kony.map.containsLocation(type, {lat: lat, lon: lon}, shape);
}
kony.print("polygon " + has(1, 0.5, 0.5, {locations: square}) + " " + has(1, 1.5, 0.5, {locations: square})
    + " " + has(1, -0.00005, 0.5, {locations: square, tolerance: 10}));
kony.print("path " + has(0, 0.5, 0.5, {locations: line, tolerance: 10}) + " " + has(0, 0.5, 0.6, {locations: line}));
kony.print("circle " + has(2, 0.001, 0, {locations: [{lat: 0, lon: 0}], radius: 120})
    + " " + has(2, 0.001, 0, {locations: [{lat: 0, lon: 0}], radius: 100}));
kony.print("missing " + has(1, 0.5, 0.5, {}) + " " + has(1, 0.5, 0.5, {locations: [{lat: 0}, {lat: 1, lon: 1}, {lat: 1, lon: 0}]}));
kony.print("distance " + Math.round(kony.map.distanceBetween({lat: 0, lon: 0}, {lat: 0, lon: 1})));
try {
    has(1, 0, 0);
} catch (e) {
    kony.print("error " + e.errorCode);
}

var points = kony.map.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
kony.print(points.length + " points");
for (var i = 0; i < points.length; i++) {
    kony.print(points[i].lat.toFixed(5) + "," + points[i].lon.toFixed(5));
}
try {
    kony.map.decode();
} catch (e) {
    kony.print("error " + e.errorCode);
}

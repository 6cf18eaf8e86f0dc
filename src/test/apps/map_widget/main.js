var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var navigated = false;
function round(v) { return Math.round(v * 100) / 100; }
var map = new kony.ui.Map({id: "map", left: "0dp", top: "0dp", width: "100%", height: "100%", zoomLevel: 12,
    locationData: [{id: "a", lat: 17.4, lon: 78.4, name: "A", desc: "first"}],
    onPinClick: function (m, pin) { kony.print("pin " + pin.id + " on " + m.id); },
    onClick: function (m, loc) { kony.print("click " + round(loc.lat) + "," + round(loc.lon)); },
    onMapLoaded: function (m) {
        m.addPin({id: "b", lat: 17.5, lon: 78.5, name: "B"});
        kony.ui.Map.addPins(m, [{id: "c", lat: 17.6, lon: 78.6}, {id: "d", lat: 17.7, lon: 78.7}]);
        m.removePin({id: "d"});
        m.addPolyline({id: "route", locations: [{lat: 17.4, lon: 78.4}, {lat: 17.6, lon: 78.6}], navigateAndZoom: false});
        navigated = true;
        m.navigateTo(1, false);
    },
    onBoundsChanged: function (m, b) {
        if (navigated) {
            navigated = false;
            var g = m.getBounds();
            kony.print("bounds " + round(g.center.lat) + "," + round(g.center.lon) + " zoom " + g.zoom
                + " inside " + (g.southwest.lat < 17.5 && g.northeast.lat > 17.5));
        }
    }}, {}, {});
frm.add(map);
frm.show();
try { map.setCalloutVisibility("yes", {id: "a"}); } catch (e) { kony.print("error " + e.errorCode); }

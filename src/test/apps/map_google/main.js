var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var navigated = false;
function round(v) { return Math.round(v * 100) / 100; }
var map = new kony.ui.Map({id: "map", left: "0dp", top: "0dp", width: "100%", height: "100%", zoomLevel: 12,
    locationData: [{id: "a", lat: 17.4, lon: 78.4}, {id: "b", lat: 17.5, lon: 78.5}],
    onClick: function (m, loc) { kony.print("click " + round(loc.lat) + "," + round(loc.lon)); },
    onMapLoaded: function (m) {
        navigated = true;
        m.navigateTo(1, false);
    },
    onBoundsChanged: function (m, b) {
        if (navigated) {
            navigated = false;
            var g = m.getBounds();
            kony.print("bounds " + round(g.center.lat) + "," + round(g.center.lon) + " zoom " + g.zoom);
        }
    }}, {}, {});
frm.add(map);
frm.show();

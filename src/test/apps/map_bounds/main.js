var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var pins = [{id: "ams", lat: 52.37, lon: 4.90}, {id: "gro", lat: 53.22, lon: 6.57}, {id: "maa", lat: 50.85, lon: 5.69},
    {id: "vli", lat: 51.44, lon: 3.57}, {id: "ens", lat: 52.22, lon: 6.89}];
var step = "";
function r(v) { return Math.round(v * 10) / 10; }
function show(m) {
    var g = m.getBounds(), inside = true;
    for (var i = 0; i < pins.length; i++) {
        inside = inside && pins[i].lat > g.southwest.lat && pins[i].lat < g.northeast.lat
            && pins[i].lon > g.southwest.lon && pins[i].lon < g.northeast.lon;
    }
    kony.print(step + " zoom " + r(g.zoom) + " latspan " + r(g.latspan) + " lonspan " + r(g.lonspan) + " inside " + inside);
}
var map = new kony.ui.Map({id: "map", left: "0dp", top: "0dp", width: "100%", height: "100%", zoomLevel: 12,
    locationData: pins,
    onMapLoaded: function (m) {
        step = "fit";
        m.fitToBounds({locations: pins, animate: false});
    },
    onBoundsChanged: function (m, b) {
        if (step == "fit") {
            show(m);
            step = "set";
            m.setBounds({center: {lat: 52.1, lon: 5.2}, zoom: 7});
        } else if (step == "set") {
            show(m);
            step = "";
        }
    }}, {}, {});
frm.add(map);
frm.show();

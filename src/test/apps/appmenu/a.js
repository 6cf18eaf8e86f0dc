var app = kony.application;
var first = new kony.ui.Form2({id: "first"}, {}, {});
var second = new kony.ui.Form2({id: "second"}, {}, {});
first.show();
second.show();
kony.print("forms " + app.getCurrentForm().id + " " + app.getPreviousForm().id);
app.createAppMenu("main", [["home", "Home", "home.png", function () {}],
    ["about", "About", "about.png", function () {}]], null, null);
app.setApplicationMode(2);
kony.print("mode " + app.getApplicationMode());
try {
    app.setCurrentAppMenu();
} catch (e) {
    kony.print("caught " + e.errorCode);
}
app.openApplicationSettings();
kony.print("window " + app.isInMultiWindowMode());
try {
    app.launchApplication("no.such.app");
} catch (e) {
    kony.print("launch " + e.errorCode);
}
kony.print("label " + typeof app.getBackgroundPermissionOptionLabel());
app.requestPermissionSet([""], function (result) { kony.print("set " + result.status); });

var app = kony.application;
app.setApplicationInitializationEvents({
    preappinit: function (launch) { kony.print("preappinit " + launch.launchmode); },
    postappinit: function () { kony.print("postappinit"); }
});
app.setApplicationCallbacks({
    onbackground: function () { kony.print("background"); },
    onforeground: function () { kony.print("foreground"); }
});
app.setApplicationBehaviors({hideDefaultLoadingIndicator: true});
kony.print("behavior " + app.getApplicationBehavior("hideDefaultLoadingIndicator"));
app.registerForIdleTimeout(1, function () { kony.print("idle"); });
try {
    app.registerForIdleTimeout("1", function () {});
} catch (e) {
    kony.print("caught " + e.errorCode);
}
app.registerOnSettingsChangeCallback(function (key, value) {
    kony.print("setting " + key + "=" + value + " " + app.getSettingValue(key));
});

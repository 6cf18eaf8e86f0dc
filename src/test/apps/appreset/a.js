var app = kony.application;
kony.print("start " + app.getApplicationBehavior("resets"));
if (!app.getApplicationBehavior("resets")) {
    app.setApplicationBehaviors({resets: 1});
    app.appReset();
} else {
    app.openSettings();
    app.requestReviewFlow(function (shown) { kony.print("review " + shown); });
    kony.print("installer " + app.getInstallerSourceInfo().installingPackageName);
    app.setApplicationCallbacks({onappterminate: function () { kony.print("terminate"); }});
    app.exit();
}

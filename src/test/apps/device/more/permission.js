var app = kony.application;
kony.print("check " + app.checkPermission(1003).status);
try {
    app.requestPermission(1003);
} catch (e) {
    kony.print("caught " + e.errorCode);
}
app.requestPermission(1003, onPermission);

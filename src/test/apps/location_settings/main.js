function check(tag, modify) {
    kony.location.checkLocationSettings({
        onSuccess: function () { kony.print(tag + " ok"); },
        onFailure: function (err) { kony.print(tag + " failed " + err.code); },
        accuracyMode: 4, requestModifyLocationSettings: modify
    });
}
try {
    kony.location.checkLocationSettings({onSuccess: function () {}});
} catch (e) {
    kony.print("thrown " + e.errorCode);
}

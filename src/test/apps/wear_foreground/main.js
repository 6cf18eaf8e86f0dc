kony.wearable.addForegroundMessageListener(function (path, payload, node) {
    kony.print("message " + path + " " + (typeof payload == "string" ? payload : "raw bytes") + " from " + node);
}, function (code) {
    kony.print("message listener error " + code);
});

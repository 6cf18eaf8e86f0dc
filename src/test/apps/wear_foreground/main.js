kony.wearable.addForegroundMessageListener(function (path, payload, node) {
    kony.print("message " + path + " " + payload + " from " + node);
}, function (code) {
    kony.print("message listener error " + code);
});

function listen() {
    kony.wearable.setMessageListener(function (path, payload, node) {
        kony.print("background " + path + " " + (typeof payload == "string" ? payload : "raw bytes") + " from " + node);
    });
}

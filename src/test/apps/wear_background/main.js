function listen() {
    kony.wearable.setMessageListener(function (path, payload, node) {
        kony.print("background " + path + " " + payload + " from " + node);
    });
}

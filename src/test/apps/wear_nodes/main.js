kony.print("nodes " + kony.wearable.getConnectedNodes().length);
kony.wearable.getCapabilityAsync("voice", function (nodes) {
    kony.print("capable " + nodes.length);
});

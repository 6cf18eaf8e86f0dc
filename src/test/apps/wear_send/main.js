kony.wearable.putDataItem("/steps", {count: 12, goal: true, unit: "steps"}, function (status) {
    kony.print("data status " + status);
}, {isUrgent: true});
kony.wearable.sendMessage("/ping", "hello", function (status) {
    kony.print("message status " + status);
}, {nodeId: "watch-1"});
try {
    kony.wearable.putDataItem("steps", null, null);
} catch (e) {
    kony.print("thrown " + e.errorCode);
}

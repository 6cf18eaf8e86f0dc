function onPermission(result) { kony.print("camera " + result.status); }
function onBattery(status) { kony.print("battery " + status); }

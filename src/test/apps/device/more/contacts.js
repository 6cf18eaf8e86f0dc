kony.application.requestPermission(1005, function (result) { kony.print("contacts " + result.status); });

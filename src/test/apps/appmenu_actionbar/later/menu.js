kony.application.removeAppMenuItemAt("main", 0);
kony.application.addAppMenuItemAt("main", 1, ["extra", "Extra", "x.png", function () { kony.print("picked extra"); }]);

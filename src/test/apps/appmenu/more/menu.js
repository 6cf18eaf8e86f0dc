var app = kony.application;
app.setCurrentAppMenu("main");
kony.print("menu " + app.getCurrentAppMenu());
app.hideAppMenuItems(["about"]);

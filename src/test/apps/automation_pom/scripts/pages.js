var found = kony.automation.getPageObjects([{appName: "shop", id: "frmHome"}, {appName: "shop", id: "frmNone"}]);
kony.print("home " + found[0].btnBuy[0] + "," + found[0].btnBuy[1] + " none " + found[1]);
try { kony.automation.getPageObjects([{id: "frmHome"}]); } catch (e) { kony.print("no app " + e.errorCode); }

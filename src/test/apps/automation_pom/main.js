try { kony.automation.getPageObjects([{appName: "shop", id: "frmHome"}]); } catch (e) { kony.print("no model " + e.errorCode); }
kony.automation.start("scripts/pages.js", {});

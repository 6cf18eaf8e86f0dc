window.showLoadingScreen(null, "Loading data", 1, true, true, {});
kony.print("open " + window.openURL("https://example.test/page"));
kony.print("open nil " + window.openURL(null));

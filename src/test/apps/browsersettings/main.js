kony.print("policy " + kony.ui.BrowserSettings.getSafeBrowsingPrivacyPolicyUrl());
try { kony.ui.BrowserSettings.setSafeBrowsingWhitelist("127.0.0.1", function () {}); } catch (e) { kony.print("error " + e.errorCode); }
try { kony.ui.BrowserSettings.setOnSafeBrowsingInitializedCallback(); } catch (e) { kony.print("error " + e.errorCode); }
kony.ui.BrowserSettings.setSafeBrowsingWhitelist(["127.0.0.1"], function (ok) { kony.print("whitelist " + ok); });
kony.ui.BrowserSettings.setOnSafeBrowsingInitializedCallback(function (ok) { kony.print("init " + ok); });

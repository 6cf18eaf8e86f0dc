var fail = function (code, msg) { kony.print("failed " + code + " " + msg); };
try { kony.safetynet.listHarmfulApps(function () {}); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.safetynet.isVerifyAppsEnabled("cb"); } catch (e) { kony.print("caught " + e.errorCode); }
kony.safetynet.isVerifyAppsEnabled(function (on) {
  kony.print("verify " + on);
  kony.safetynet.enableVerifyApps(function (now) {
    kony.print("enabled " + now);
  }, fail);
}, fail);

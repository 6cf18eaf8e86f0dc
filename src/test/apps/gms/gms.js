kony.print("linked " + kony.gms.isBaseLibraryAvailable());
var status = kony.gms.isGooglePlayServicesAvailable();
kony.print("status " + status + " " + kony.gms.getStatusString(status));
try { kony.gms.getStatusString("x"); } catch (e) { kony.print("caught " + e.errorCode); }
var providers = kony.gms.getSecurityProvidersList();
kony.print("providers " + (providers.length > 0 && typeof providers[0]));
try { kony.gms.installSecurityProvider({}); } catch (e) { kony.print("caught " + e.errorCode); }
kony.gms.installSecurityProvider({statusCallback: function (info) {
  kony.print("patch " + info.statusCode + " " + info.GMSErrorCode);
}});
kony.gms.checkForAppUpdate({statusCallback: function (info) {
  kony.print("update " + info.statusCode + " " + info.GMSErrorCode);
}});

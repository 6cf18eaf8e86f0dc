var status = kony.gms.isGooglePlayServicesAvailable();
kony.print("status " + status + " resolvable " + kony.gms.isUserResolvableError(status));
try { kony.gms.isUserResolvableError("x"); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.gms.showResolutionDialog(status, 77); } catch (e) { kony.print("caught " + e.errorCode); }
kony.print("notified " + kony.gms.showErrorNotification(status));
kony.gms.showResolutionDialog(status, 77, function (result) {
  kony.print("resolution " + result.statusCode + " " + result.requestCode + " " + result.resultCode);
});

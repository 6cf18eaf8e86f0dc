kony.print("status " + kony.localAuthentication.getStatusForAuthenticationMode(0));
try { kony.localAuthentication.authenticate(0, "cb"); } catch (e) { kony.print("caught " + e.message); }
kony.localAuthentication.authenticate(0, function (status, msg) {
  kony.print("auth " + status + " " + msg);
}, {promptMessage: "Sign in", negativeButtonText: "Cancel"});

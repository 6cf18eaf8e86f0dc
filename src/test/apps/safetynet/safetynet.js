try { kony.safetynet.attest("key"); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.safetynet.attest("key", "nonce-0123456789abcdef", function () {}, "no"); } catch (e) { kony.print("caught " + e.errorCode); }
kony.safetynet.attest("key", "nonce-0123456789abcdef",
  function (jws) { kony.print("attested " + jws); },
  function (code, msg) { kony.print("attest failed " + code + " " + msg); });

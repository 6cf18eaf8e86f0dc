try { kony.gms.requestHint("phone"); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.gms.requestHint({hintTypes: [], callback: function () {}}); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.gms.requestHint({hintTypes: [7099], callback: function () {}}); } catch (e) { kony.print("caught " + e.errorCode); }
kony.gms.requestHint({hintTypes: [7015, 7014], showCancelButton: false, callback: function (result) {
  var hint = result.selectedHint;
  kony.print("hint " + result.statusCode + " " + hint.id + " " + hint.userFullName);
}});

kony.gms.registerAppUpdateListener({statusCallback: function (state) {
  kony.print("state " + state.statusCode + (state.downloadingInfo ? " downloading" : ""));
}});
kony.gms.checkForAppUpdate({statusCallback: function (info) {
  kony.print("check " + info.statusCode + " " + info.updateAvailabilityStatus + " " + info.updateVersionCode);
  kony.gms.requestForAppUpdate({updateType: 5026, statusCallback: function (result) {
    kony.print("request " + result.statusCode);
  }});
}});

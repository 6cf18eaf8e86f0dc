kony.gms.checkForAppUpdate({statusCallback: function (info) {
  kony.print("check " + info.statusCode + " " + info.updateAvailabilityStatus + " " + info.updateVersionCode);
  kony.gms.requestForAppUpdate({updateType: 5026, statusCallback: function (result) {
    kony.print("request " + result.statusCode);
  }});
}});

kony.gms.requestForAppUpdate({updateType: 5025, statusCallback: function (result) {
  kony.print("flexible " + result.statusCode);
}});

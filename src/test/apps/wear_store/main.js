kony.wearable.openAppListingInPlayStoreOnRemoteDevice("com.solvavo.android", "watch-1", function (status) {
    kony.print("store status " + status);
});

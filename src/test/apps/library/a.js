kony.application.setLibraryHeadlessModeCallback(function (args) {
    kony.print("headless " + args.name);
    kony.application.sendLibraryResultToNativeApp({greeting: "Hello " + args.name});
});

kony.print("none " + kony.lang.getUncaughtExceptionHandler());
kony.lang.setUncaughtExceptionHandler(function (e) {
    kony.print("handled " + e.fileName + ":" + e.lineNumber + " " + e.message);
});
kony.print("set " + typeof kony.lang.getUncaughtExceptionHandler());
throw new Error("boom");

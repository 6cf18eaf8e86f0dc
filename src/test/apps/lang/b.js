kony.lang.setUncaughtExceptionHandler(null);
kony.print("cleared " + kony.lang.getUncaughtExceptionHandler());
undefinedFunction();

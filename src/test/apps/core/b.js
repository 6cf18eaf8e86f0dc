kony.print("b.js ran");

kony.print("started");

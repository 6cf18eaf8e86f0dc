kony.print("read " + ta.text);

kony.print("offset " + Math.round(sc.contentOffsetMeasured.y));

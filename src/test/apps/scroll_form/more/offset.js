kony.print("offset " + Math.round(frm.contentOffsetMeasured.y));

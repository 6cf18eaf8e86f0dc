sc.setContentOffset({x: "0dp", y: "100dp"}, false);

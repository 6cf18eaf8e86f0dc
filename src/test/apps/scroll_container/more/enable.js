sc.enableScrolling = true;
sc.contentOffset = {x: "0dp", y: "100dp"};

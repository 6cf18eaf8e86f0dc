check("on", false);

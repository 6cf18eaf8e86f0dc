check("off", false);

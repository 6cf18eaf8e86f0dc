pop.dismiss(); try { new kony.ui.Popup("x"); } catch (e) { kony.print("error " + e.errorCode); }

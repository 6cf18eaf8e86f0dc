box.left = "30dp";
frm.show();
kony.print("button " + kony.application.setupWidgetDataRecording({mode: 1}));

var frm2 = new kony.ui.Form2({id: "frmNext"}, {}, {});
frm2.postShow = function () { kony.print("next shown"); };
frm2.show();

var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var tb = new kony.ui.TextBox2({id: "tb", text: "hello world", placeholder: "Name", width: "80%", height: "50dp",
    onTextChange: function (w) { kony.print("changed " + w.text); },
    onDone: function (w) { kony.print("done " + w.text); }}, {}, {});
frm.add(tb);
frm.postShow = function () {
    tb.setSelection(0, 5);
    var s = kony.ui.textbox2.getSelection(tb);
    kony.print("selection " + s.startIndex + "-" + s.endIndex);
    try { tb.setSelection(2, 40); } catch (e) { kony.print("error " + e.errorCode); }
    try { kony.ui.textbox2.setSelection(tb, "a"); } catch (e) { kony.print("error " + e.errorCode); }
    kony.print("ready");
};
frm.show();

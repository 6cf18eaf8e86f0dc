var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var ta = new kony.ui.TextArea2({id: "ta", text: "first line", placeholder: "Notes", left: "10dp", top: "10dp",
    width: "90%", height: "120dp", numberOfVisibleLines: 3, maxTextLength: 40,
    onTextChange: function (w, text) { kony.print("changed " + text + " / " + w.text); },
    onDone: function (w) { kony.print("done " + w.text); }}, {}, {});
frm.add(ta);
frm.postShow = function () {
    ta.text = "line one\nline two";
    kony.print("ready " + ta.text.length);
};
frm.show();
try { new kony.ui.TextArea2("ta2"); } catch (e) { kony.print("error " + e.errorCode); }

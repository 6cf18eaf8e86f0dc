var frm = new kony.ui.Form2({id: "frmHome"});
var radio = new kony.ui.RadioButtonGroup({id: "rbgSize", left: "0dp", top: "0dp", width: "300dp", height: "60dp",
    masterData: [["s", "Small"], ["l", "Large"]], selectedKey: "s",
    onSelection: function (w) { kony.print("radio " + w.selectedKey + " " + w.selectedKeyValue[1]); }});
var slider = new kony.ui.Slider({id: "sldVolume", left: "0dp", top: "100dp", width: "300dp", height: "60dp",
    min: 0, max: 100, step: 10, selectedValue: 30,
    onSelection: function (w, value) { kony.print("slider " + value + " " + w.selectedValue); }});
frm.add(radio);
frm.add(slider);
frm.show();
try { new kony.ui.Slider("loud"); } catch (e) { kony.print("bad slider " + e.errorCode); }
kony.print("start " + radio.selectedKey + " " + slider.selectedValue);

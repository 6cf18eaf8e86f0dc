var red = {background: {backgroundType: 1, backgroundColor: "ff0000ff"}};
var blue = {background: {backgroundType: 1, backgroundColor: "0000ffff"}};
var redHalf = new kony.ui.Label({id: "redHalf", text: "", left: "0dp", top: "0dp", width: "50%", height: "100%", skin: red}, {}, {});
var blueHalf = new kony.ui.Label({id: "blueHalf", text: "", left: "50%", top: "0dp", width: "50%", height: "100%", skin: blue}, {}, {});
var box = new kony.ui.FlexContainer({id: "box", left: "0dp", top: "0dp", width: "200dp", height: "100dp"}, {}, {});
box.add(redHalf, blueHalf);
var btn = new kony.ui.Button({id: "btn", text: "Blurred", left: "0dp", top: "120dp", width: "200dp", height: "50dp",
    blur: {enabled: true, value: 20}}, {}, {});
var frm = new kony.ui.Form2({id: "frm", postShow: function () {
  box.blur = {enabled: true, value: 40};
  kony.print("blurred " + box.blur.value);
}}, {}, {});
var thin = new kony.ui.FlexContainer({id: "thin", left: "0dp", top: "180dp", width: "200dp", height: "1px",
    blur: {enabled: true, value: 20}}, {}, {});
frm.add(box, btn, thin);
frm.show();

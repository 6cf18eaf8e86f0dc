var red = {background: {backgroundType: 1, backgroundColor: "ff0000ff"}};
var blue = {background: {backgroundType: 1, backgroundColor: "3366ccff"},
    border: {borderWidth: 4, borderType: 12, borderColor: "00ff00ff"},
    font: {fontColor: "ffff00ff", fontSize: 18}};
var lbl = new kony.ui.Label({id: "lbl", text: "skinned", left: "0dp", top: "0dp", width: "100dp", height: "50dp",
    skin: red}, {}, {});
var frm = new kony.ui.Form2({id: "frm", postShow: function () { lbl.skin = blue; kony.print("reskinned"); }}, {}, {});
frm.add(lbl);
frm.show();
var grad = new kony.ui.FlexContainer({id: "grad", left: "0dp", top: "60dp", width: "100dp", height: "100dp",
    skin: {background: {backgroundType: 3, backgroundColorMultiStepGradient: {gradientType: 7,
        colors: ["ff0000ff", "0000ffff"], colorStops: [0, 100]}}}}, {}, {});
var ripple = new kony.ui.FlexContainer({id: "ripple", left: "0dp", top: "170dp", width: "50dp", height: "50dp",
    rippleBackground: {rippleColor: "00000080", contentLayers: [{background: "ffffffff", backgroundType: 0}]}}, {}, {});
var twoStep = new kony.ui.FlexContainer({id: "twoStep", left: "110dp", top: "60dp", width: "100dp", height: "100dp",
    skin: {background: {backgroundType: 2, backgroundColorTwoStepGradient: {topColor: "ff0000ff", bottomColor: "0000ffff", style: 10}}}}, {}, {});
var blend = new kony.ui.FlexContainer({id: "blend", left: "220dp", top: "60dp", width: "100dp", height: "100dp",
    skin: {background: {backgroundType: 2, backgroundColorTwoStepGradient: {topColor: "ff0000ff", bottomColor: "0000ffff"}}}}, {}, {});
var plainRipple = new kony.ui.FlexContainer({id: "plainRipple", left: "60dp", top: "170dp", width: "50dp", height: "50dp",
    rippleBackground: {contentLayers: [{background: "ffffffff", backgroundType: 0}]}}, {}, {});
frm.add(grad, ripple, twoStep, blend, plainRipple);

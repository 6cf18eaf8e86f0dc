var tpl = new kony.ui.FlexContainer({id: "tpl", width: "100dp", height: "40dp"}, {}, {});
tpl.add(new kony.ui.Label({id: "lbl", width: "100%", height: "100%"}, {}, {}));
var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var cv = new kony.ui.CollectionView({id: "cv", width: "100%", height: "400dp", layoutType: 2,
    itemTemplate: tpl, widgetDataMap: {lbl: "name"},
    data: [{name: "a", left: "10dp", top: "10dp"}, {name: "b", centerX: "50%", top: "60dp", width: "200dp"}]}, {}, {});
frm.add(cv);
frm.postShow = function () {
    cv.appendLayoutDataAt({left: "20dp", top: "300dp"}, 0, 0);
    kony.print("ready");
};
frm.show();

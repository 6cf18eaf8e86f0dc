function box(id) {
    var b = new kony.ui.FlexContainer({id: id, width: "100%", height: "50dp"}, {}, {});
    b.add(new kony.ui.Label({id: id + "Text", width: "100%", height: "100%", text: id}, {}, {}));
    return b;
}
var tpl = new kony.ui.FlexContainer({id: "tpl", width: "50%", height: "60dp"}, {}, {});
tpl.add(new kony.ui.Label({id: "lbl", left: "5dp", width: "90%", height: "50dp"}, {}, {}));
var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var cv = new kony.ui.CollectionView({id: "cv", width: "100%", height: "400dp",
    itemTemplate: tpl, widgetDataMap: {lbl: "name"},
    data: [{name: "one"}, {name: "two"}, {name: "three"}],
    pullToRefreshView: box("pull"), releaseToPullRefreshView: box("release"),
    onPull: function (w) { kony.print("pulled " + w.id); },
    onItemSelect: function (w, s, i) { kony.print("selected " + s + " " + i + " " + w.data[i].name); }}, {}, {});
frm.add(cv);
frm.postShow = function () {
    cv.addDataAt({name: "zero"}, 0);
    cv.addAll([{name: "four"}]);
    cv.removeDataAt(2, 0);
    cv.setDataAt({name: "ONE"}, 1);
    kony.print("data " + cv.data.map(function (d) { return d.name; }).join(","));
    try { cv.addDataAt({name: "x"}, 9); } catch (e) { kony.print("index error " + e.errorCode); }
    try { cv.setData("x"); } catch (e) { kony.print("type error " + e.errorCode); }
    kony.print("ready");
};
frm.show();

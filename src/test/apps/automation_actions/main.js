var frm = new kony.ui.Form2({id: "frmHome"}, {}, {});
frm.add(new kony.ui.Button({id: "btnOk", text: "OK", left: "0dp", top: "0dp", width: "100dp", height: "40dp",
    onClick: function (b) { kony.print("clicked " + b.id); }}, {}, {}));
var txt = new kony.ui.TextBox2({id: "txtName", left: "0dp", top: "50dp", width: "200dp", height: "40dp"}, {}, {});
frm.add(txt);
frm.add(new kony.ui.Map({id: "map", left: "0dp", top: "100dp", width: "100%", height: "300dp", zoomLevel: 12,
    onClick: function (m, loc) { kony.print("map " + Math.round(loc.lat * 100) / 100 + "," + Math.round(loc.lon * 100) / 100); }},
    {}, {}));
var sw = new kony.ui.Switch({id: "sw", left: "0dp", top: "410dp", width: "150dp", height: "50dp",
    onSlide: function (w) { kony.print("switch " + w.selectedIndex); }}, {}, {});
frm.add(sw);
frm.add(new kony.ui.RadioButtonGroup({id: "rbg", left: "0dp", top: "470dp", width: "300dp", height: "60dp",
    masterData: [["s", "Small"], ["l", "Large"]], selectedKey: "s",
    onSelection: function (w) { kony.print("radio " + w.selectedKey); }}));
frm.add(new kony.ui.Slider({id: "sld", left: "0dp", top: "540dp", width: "300dp", height: "60dp",
    min: 10, max: 110, step: 10, selectedValue: 30,
    onSelection: function (w, value) { kony.print("slider " + value); }}));
frm.add(new kony.ui.PickerView({id: "pk", left: "0dp", top: "610dp", width: "100%", height: "200dp",
    masterData: [[["d1", "Mon"], ["d2", "Tue"], ["d3", "Wed"], 100]], selectedKeys: ["d1"],
    onSelection: function (w, component, key) { kony.print("picked " + key); }}, {}, {}));
var lblName = new kony.ui.Label({id: "lblName", left: "5dp", top: "5dp", width: "200dp", height: "30dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "rowTpl", left: "0dp", top: "0dp", width: "100%", height: "40dp"}, {}, {});
tpl.add(lblName);
frm.add(new kony.ui.SegmentedUI2({id: "seg", left: "0dp", top: "820dp", width: "100%", height: "200dp",
    rowTemplate: tpl, widgetDataMap: {lblName: "name"}, data: [{name: "A"}, {name: "B"}, {name: "C"}],
    onRowClick: function (w, s, r) { kony.print("row " + r + " " + w.selectedRowItems[0].name); }}, {}, {}));
frm.add(new kony.ui.Calendar({id: "cal", top: "1030dp", width: "100%", height: "340dp", viewType: 2,
    dateComponents: [15, 3, 2026], onSelection: function (c) { kony.print("date " + c.dateComponents.join("/")); }}, {}, {}));
frm.add(new kony.ui.DataGrid({id: "grid", left: "0dp", top: "1380dp", width: "100%", height: "150dp",
    columns: [{id: "name", text: "Name"}], data: [{name: "apple"}, {name: "pear"}],
    onRowSelected: function (g) { kony.print("grid " + g.selectedIndex); }}, {}, {}));
frm.add(new kony.ui.TextArea2({id: "ta", left: "0dp", top: "1590dp", width: "200dp", height: "80dp"}, {}, {}));
var tp = new kony.ui.TabPane({id: "tp", top: "1680dp", width: "100%", height: "250dp", activeTabs: [0],
    onTabClick: function (w, index) { kony.print("tab " + index); }}, {}, {});
tp.addTab("t1", "Home", null, new kony.ui.FlexContainer({id: "home", width: "100%", height: "100dp"}, {}, {}));
tp.addTab("t2", "Mail", null, new kony.ui.FlexContainer({id: "mail", width: "100%", height: "100dp"}, {}, {}));
frm.add(tp);
var acc = new kony.ui.TabPane({id: "acc", top: "1990dp", width: "100%", height: "200dp", viewType: "collapsibleView",
    onTabClick: function (w, index) { kony.print("section " + index); }}, {}, {});
acc.addTab("s1", "First", null, new kony.ui.FlexContainer({id: "first", width: "100%", height: "100dp"}, {}, {}));
acc.addTab("s2", "Second", null, new kony.ui.FlexContainer({id: "second", width: "100%", height: "100dp"}, {}, {}));
frm.add(acc);
frm.add(new kony.ui.FlexContainer({id: "flx", left: "0dp", top: "1940dp", width: "100dp", height: "40dp",
    onClick: function (w) { kony.print("flex " + w.id); }}, {}, {}));
frm.show();
kony.application.createAppMenu("m", [["home", "Home", "home.png", function () { kony.print("menu home"); }]], null, null);
kony.automation.start("automation/act.js", {});

var lblName = new kony.ui.Label({id: "lblName", left: "5dp", top: "5dp", width: "200dp", height: "30dp"}, {}, {});
var tpl = new kony.ui.FlexContainer({id: "rowTpl", left: "0dp", top: "0dp", width: "100%", height: "40dp"}, {}, {});
tpl.add(lblName);
var cities = new kony.ui.SegmentedUI2({id: "cities", left: "0dp", top: "0dp", width: "100%", height: "170dp",
    rowTemplate: tpl, widgetDataMap: {lblName: "name"}, selectionBehavior: 1,
    data: [{name: "Oslo"}, {name: "Lima"}, {name: "Pune"}, {name: "Kyiv"}],
    onRowClick: function (w, s, r) { kony.print("city " + r + " " + w.selectedRowItems[0].name); }}, {}, {});
var tasks = [];
for (var i = 1; i <= 12; i++) { tasks.push({name: "Task " + i}); }
var todo = new kony.ui.SegmentedUI2({id: "todo", left: "0dp", top: "180dp", width: "100%", height: "200dp",
    rowTemplate: tpl, widgetDataMap: {lblName: "name"}, enableReordering: true, data: tasks,
    scrollingEvents: {onPush: function (w) { kony.print("pushed " + w.id); }}}, {}, {});
var btnPick = new kony.ui.Button({id: "btnPick", text: "Pune", left: "0dp", top: "390dp", width: "100dp", height: "40dp",
    onClick: function () {
        cities.selectedRowIndex = [0, 2];
        kony.print("picked " + cities.selectedRowItems[0].name);
    }}, {}, {});
var frm = new kony.ui.Form2({id: "frmList"}, {}, {});
frm.add(cities, todo, btnPick);
frm.show();
kony.automation.start("automation/run.js", {});

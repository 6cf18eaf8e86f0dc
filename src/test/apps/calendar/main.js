var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var grid = new kony.ui.Calendar({id: "grid", top: "0dp", width: "100%", height: "340dp", viewType: 2,
    dateComponents: [15, 3, 2026], validStartDate: [5, 3, 2026], dateFormat: "dd.MM.yyyy",
    onSelection: function (c) { kony.print("grid " + c.formattedDate + " " + c.dateComponents.join("/")); }}, {}, {});
var field = new kony.ui.Calendar({id: "field", top: "350dp", width: "100%", height: "40dp",
    placeholder: "Pick a day", onSelection: function (c) { kony.print("field " + c.formattedDate); }}, {}, {});
var picker = new kony.ui.Calendar({id: "picker", top: "400dp", width: "100%", height: "200dp", viewType: 3,
    dateComponents: [15, 3, 2026], validStartDate: [5, 3, 2026],
    onSelection: function (c) { kony.print("picker " + c.formattedDate); }}, {}, {});
frm.add(grid);
frm.add(field);
frm.add(picker);
frm.postShow = function () {
    try {
        grid.dateComponents = [31, 2, 2026];
    } catch (e) {
        kony.print("error " + e.errorCode);
    }
    kony.print("ready " + grid.formattedDate + " " + field.formattedDate);
};
frm.show();

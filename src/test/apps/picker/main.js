var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var pk = new kony.ui.PickerView({id: "pk", width: "100%", height: "200dp",
    masterData: [[["d1", "Mon"], ["d2", "Tue"], ["d3", "Wed"], 50], [["am", "AM"], ["pm", "PM"], 50]],
    selectedKeys: ["d2", "am"],
    onSelection: function (w, component, key) {
        kony.print("picked " + component + " " + key + " " + w.selectedKeys.join(","));
    }}, {}, {});
frm.add(pk);
frm.postShow = function () {
    pk.setSelectedKeyInComponent("pm", 1);
    pk.setComponentData(0, [["x", "X"], ["y", "Y"]]);
    kony.print("ready " + pk.selectedKeys.join(","));
};
frm.show();

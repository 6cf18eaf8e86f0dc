var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var nc = new kony.ui.NativeContainer({id: "nc", width: "100%", height: "100dp",
    onCreated: function (view) {
        view.setBackgroundColor(-16776961);
        kony.print("created " + view.getChildCount());
    }}, {}, {});
frm.add(nc);
frm.postShow = function () {
    var view = kony.ui.NativeContainer.getContainerView(nc);
    kony.print("container " + view.getBackground().getColor());
};
frm.show();

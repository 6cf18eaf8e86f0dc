var active = {background: {backgroundType: 1, backgroundColor: "3366ccff"}, font: {fontColor: "fefefeff", fontSize: 14}};
var inactive = {background: {backgroundType: 1, backgroundColor: "ddddddff"}, font: {fontColor: "333333ff", fontSize: 14}};
function page(id, text) {
    var box = new kony.ui.FlexContainer({id: id, left: "0dp", top: "0dp", width: "100%", height: "150dp"}, {}, {});
    box.add(new kony.ui.Label({id: id + "L", text: text, left: "10dp", top: "10dp", width: "200dp", height: "30dp"}, {}, {}));
    return box;
}
var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var tp = new kony.ui.TabPane({id: "tp", top: "0dp", width: "100%", height: "250dp", activeTabs: [0],
    activeSkin: active, inactiveSkin: inactive, activeFocusSkin: active,
    onTabClick: function (w, index) { kony.print("tab " + index); }}, {}, {});
tp.addTab("t1", "Home", null, page("home", "Home page"));
tp.addTab("t2", "Mail", null, page("mail", "Mail page"));
tp.addTab("t3", "Info", null, page("info", "Info page"));
var acc = new kony.ui.TabPane({id: "acc", top: "260dp", width: "100%", height: "200dp", viewType: "collapsibleView",
    onTabClick: function (w, index) { kony.print("section " + index + " " + w.activeTabs.join(",")); }}, {}, {});
acc.addTab("s1", "First", null, page("first", "First section"));
acc.addTab("s2", "Second", null, page("second", "Second section"));
frm.add(tp, acc);
frm.postShow = function () {
    tp.setTabName("t2", "Inbox");
    tp.removeTabById("t3");
    try {
        tp.addTab("t1", "Again", null, page("again", "Again"));
    } catch (e) {
        kony.print("error " + e.errorCode);
    }
    tp.activeTabs = [1];
    kony.print("ready " + tp.activeTabs.join(","));
};
frm.show();

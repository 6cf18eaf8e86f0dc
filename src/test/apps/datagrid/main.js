var grid = new kony.ui.DataGrid({id: "grid", left: "0dp", top: "10dp", width: "100%", height: "150dp",
    columns: [{id: "name", text: "Name", width: 2}, {id: "qty", text: "Qty"}],
    data: [{name: "apple", qty: 3}, {name: "pear", qty: 5}],
    onRowSelected: function (g) { kony.print("row selected " + g.selectedIndex); }}, {}, {});
grid.addDataAt({name: "plum", qty: 7}, 1);
grid.addAll([{name: "fig", qty: 1}]);
grid.setDataAt({name: "kiwi", qty: 2}, 0);
grid.removeAt(3);
kony.print("rows " + grid.rowCount + ": " + grid.data[0].name + " " + grid.data[1].name + " " + grid.data[2].name);
try { grid.removeAt(3); } catch (e) { kony.print("removeAt error " + e.errorCode); }
var img = new kony.ui.Image2({id: "img", left: "0dp", top: "170dp", width: "200dp", height: "100dp",
    src: "sample_picture.png"}, {}, {});
var tag = new kony.ui.Label({id: "tag", left: "10dp", top: "10dp", width: "80dp", height: "30dp", text: "overlay"}, {}, {});
var gone = new kony.ui.Label({id: "gone", left: "100dp", top: "10dp", width: "80dp", height: "30dp", text: "gone"}, {}, {});
img.addOverlayWidgets([tag, gone]);
img.removeOverlayWidgets([gone]);
kony.print("overlay parent " + (tag.parent === img));
try { img.addOverlayWidgets("tag"); } catch (e) { kony.print("overlay error " + e.errorCode); }
var box = new kony.ui.FlexContainer({id: "box", left: "0dp", top: "280dp", width: "100%", height: "40dp"}, {}, {});
box.add(new kony.ui.Label({id: "one", left: "0dp", top: "0dp", width: "100dp", height: "30dp", text: "one"}, {}, {}));
box.addAt(new kony.ui.Label({id: "two", left: "110dp", top: "0dp", width: "100dp", height: "30dp", text: "two"}, {}, {}), 0);
kony.print("box " + box.widgets().length + " first " + box.widgets()[0].id);
var frm = new kony.ui.Form2({id: "frm", postShow: function () { kony.print("shown"); }}, {}, {});
frm.add(grid, img, box);
frm.show();

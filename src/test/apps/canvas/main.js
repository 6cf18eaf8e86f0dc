var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var cv = new kony.ui.Canvas({id: "cv", left: "10dp", top: "10dp", width: "200dp", height: "200dp",
    shapesData: [{shapeid: "a", shapeType: 0, points: [["0%", "0%"], ["100%", "100%"]], strokeColor: "ff0000ff", thickness: "6px"}]}, {}, {});
frm.add(cv);
frm.postShow = function () {
    cv.addShapes([{shapeid: "b", shapeType: 0, points: [["0%", "25%"], ["100%", "25%"]], strokeColor: "0000ffff",
        thickness: "4dp", lineStyle: 1, lineStyleConfig: ["10px", "6px"]},
        {shapeid: "c", shapeType: 0, points: [["0%", "75%"], ["100%", "75%"]]}]);
    try { cv.addShapes([{shapeid: "a", shapeType: 0, points: [["0%", "50%"], ["100%", "50%"]]}]); }
    catch (e) { kony.print("error " + e.errorCode + " " + e.message); }
    try { cv.addShapes([{shapeid: "d", shapeType: 0, points: [["0%", "50%"]]}]); }
    catch (e) { kony.print("error " + e.errorCode + " " + e.message); }
    try { cv.clear(5); } catch (e) { kony.print("error " + e.errorCode); }
    cv.updateShapes([{shapeid: "a", strokeColor: "00aa00ff"}]);
    kony.print("shapes " + cv.shapesData.length);
    cv.removeShapes(["c"]);
    kony.print("ready " + cv.shapesData.length);
};
frm.show();

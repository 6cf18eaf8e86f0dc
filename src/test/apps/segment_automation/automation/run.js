kony.automation.waitFor(["frmList", "cities"], 10000);
kony.automation.segmentedui.click(["frmList", "cities[0,1]"]);
kony.automation.segmentedui.click(["frmList", "cities[0,3]"]);
kony.automation.button.click(["frmList", "btnPick"]);
// drags up from near the bottom of the task list, in small steps, until it is pushed past its end
for (var n = 0; n < 3; n++) {
    var steps = [];
    for (var y = 186; y > 0; y -= 4) { steps.push([100, y]); }
    kony.automation.widget.touch(["frmList", "todo"], [100, 190], steps, [100, 0]);
    kony.automation.wait(300);
}
kony.print("done");

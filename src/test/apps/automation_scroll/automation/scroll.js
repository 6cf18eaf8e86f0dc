kony.automation.defaultWaitTime(200);
kony.automation.waitFor(["frm", "lbl0"], 10000);
function offset(path) {
    return Math.round(kony.automation.widget.getWidgetProperty(path, "contentOffsetMeasured").y);
}
kony.print("can " + kony.automation.widget.canScroll(["frm"], 2) + " " + kony.automation.widget.canScroll(["frm"], 1));
kony.automation.widget.scroll(["frm"], 2);
kony.print("scroll " + offset(["frm"]));
kony.automation.scroll(["frm", "sc"], [0, 0], [[0, 50]], [0, 100]);
kony.print("drag " + offset(["frm", "sc"]));
kony.automation.scrollToWidget(["frm", "sc", "item6"]);
kony.automation.wait(500);
kony.print("widget " + offset(["frm", "sc"]));
kony.automation.scrollToEnd(["frm"]);
kony.automation.wait(500);
kony.print("end " + offset(["frm"]) + " " + kony.automation.widget.canScroll(["frm"], 2));
kony.automation.scrollToTop(["frm"]);
kony.automation.wait(500);
kony.print("top " + offset(["frm"]));
try {
    kony.automation.widget.canScroll(["frm"], "down");
} catch (e) {
    kony.print("error " + e.errorCode);
}
kony.print("done");

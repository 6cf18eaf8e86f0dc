try {
    kony.automation.textbox.enterText(["frm", "btn"], "x");
} catch (e) {
    kony.print("enterText " + e.errorCode);
}
kony.print("after");

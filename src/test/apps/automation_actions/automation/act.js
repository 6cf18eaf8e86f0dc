kony.automation.waitFor(["frmHome", "btnOk"], 10000);
kony.automation.button.click(["frmHome", "btnOk"]);
kony.automation.textbox.enterText(["frmHome", "txtName"], "hello");
kony.print("text " + txt.text);
try { kony.automation.button.click("btnOk"); } catch (e) { kony.print("no path " + e.errorCode); }
kony.automation.map.click(["frmHome", "map"], {lat: 17.45, lon: 78.45});
kony.application.setCurrentAppMenu("m");
kony.automation.menu.click("home");
kony.automation.switch.toggle(["frmHome", "sw"]);
kony.automation.radiobuttongroup.click(["frmHome", "rbg"], "l");
kony.automation.slider.slide(["frmHome", "sld"], 70);
kony.automation.pickerview.selectItem(["frmHome", "pk"], ["d3"]);
kony.automation.segmentedui.click(["frmHome", "seg[0,1]"]);
kony.print("prop " + kony.automation.widget.getWidgetProperty(["frmHome", "txtName"], "text"));
kony.print("view " + kony.automation.widget.getProperty(["frmHome", "btnOk"], "isVisible"));
kony.automation.wait(500);
kony.print("done");

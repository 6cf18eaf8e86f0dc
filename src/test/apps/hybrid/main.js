function add(a, b) { return a + b; }
kony.print("native " + kony.hybrid.executeFunctionInNativeContext("add", [2, 3]));
kony.print("missing " + kony.hybrid.executeFunctionInNativeContext("nothing", [1]));
var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var spa = new kony.ui.Browser({id: "spa", width: "100%", height: "200dp", htmlString: "<p>spa</p>"}, {}, {shellType: 1});
frm.add(spa);
frm.show();
function callPage() {
    kony.hybrid.executeFunctionInSPAContext("pageFn", ["a", 2, {k: "v"}]);
    kony.hybrid.executeFunctionInTCContext("wrapperFn", []);
    kony.print("called");
}

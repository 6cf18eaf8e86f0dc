var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var web;
function showPage() {
    web = new kony.ui.CordovaBrowser({id: "cweb", isVisible: true, requestURLConfig: {URL: "index.html"},
        onSuccess: function (w) { kony.print("success " + w.id); },
        onFailure: function (w) { kony.print("failure " + w.id); }
    }, {containerWeight: 100}, {});
    frm.add(web);
    frm.show();
}
function checkArgs() {
    try { web.loadData(5); } catch (e) { kony.print("error " + e.errorCode); }
    kony.print("back " + web.canGoBack());
    web.url = "two.html";
}

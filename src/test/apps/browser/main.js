var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var web;
function showPage(url) {
    web = new kony.ui.Browser({id: "web", left: "0dp", top: "0dp", width: "100%", height: "300dp",
        requestURLConfig: {URL: url, requestMethod: "get", headers: {"X-Test": "1"}},
        settings: {userAgent: "TestAgent"},
        onPageStarted: function (w, p) { kony.print("started " + p.originalURL); },
        onPageFinished: function (w, p) { kony.print("finished " + p.originalURL); },
        onSuccess: function (w, p) { kony.print("success " + p.originalURL); },
        onFailure: function (w, e) { kony.print("failure " + e.errorCode + " " + e.originalURL); },
        onProgressChanged: function (w, n) { kony.print("progress " + n); },
        handleRequest: function (w, p) { kony.print("request " + p.originalURL); return p.originalURL.indexOf("app:") == 0; }
    }, {}, {});
    frm.add(web);
    frm.show();
}
function runScripts() {
    web.evaluateJavaScriptAsync("document.title", function (v) { kony.print("title " + v); });
    web.loadData("<p>hi</p>", {mimeType: "text/html", encoding: "UTF-8", baseURL: "http://127.0.0.1/"});
    web.reload();
    try { web.evaluateJavaScript(5); } catch (e) { kony.print("error " + e.errorCode); }
    try { web.setSafeBrowsingResponse("x"); } catch (e) { kony.print("error " + e.errorCode); }
    kony.print("back " + web.canGoBack());
}

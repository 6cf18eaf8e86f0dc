function post(url) {
    var form = new kony.net.FormData();
    form.append("name", "one");
    form.append("kind", "two");
    form.append("notes.txt", kony.convertToRawBytes("aGVsbG8gZmlsZQ=="));
    var xhr = new kony.net.HttpRequest();
    var written = 0;
    xhr.upload.onloadstart = function (e) { kony.print("upload " + e.type); };
    xhr.upload.onprogress = function (e) { written = e.loaded; };
    xhr.upload.addEventListener("load", function (e) { kony.print("upload load after " + (written > 0 ? "progress" : "none")); });
    xhr.upload.onloadend = function (e) { kony.print("upload " + e.type); };
    xhr.onreadystatechange = function () { kony.print("readyState " + xhr.readyState); };
    xhr.onload = function () { kony.print("load " + xhr.status + " " + xhr.responseText); };
    xhr.open("POST", url);
    xhr.setRequestHeader("X-Demo", "yes");
    xhr.send(form);
}
function fail(url) {
    var xhr = new kony.net.HttpRequest();
    try { xhr.open("PUT", url); } catch (e) { kony.print("open " + e.errorCode); }
    xhr.open("GET", url);
    try { xhr.send({a: 1}); } catch (e) { kony.print("send " + e.errorCode); }
    xhr.onerror = function (e) { kony.print(e.type + " " + xhr.status + " " + xhr.responseText + " readyState " + xhr.readyState); };
    xhr.send();
}

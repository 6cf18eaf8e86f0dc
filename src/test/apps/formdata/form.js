var form = new kony.net.FormData();
form.append("a", "1");
form.append("b", "2");
form.append("a", "3");
form.set("b", "4");
kony.print("get " + form.get("a") + " all " + JSON.stringify(form.getAll("a")) + " has " + form.has("b") + "," + form.has("c"));
kony.print("keys " + JSON.stringify(form.keys()) + " values " + JSON.stringify(form.values()));
form["delete"]("a");
kony.print("entries " + JSON.stringify(form.entries()));
try { form.append("x"); } catch (e) { kony.print("caught " + e.errorCode); }
var upload = new kony.net.Upload();
upload.onprogress = function (loaded) { kony.print("progress " + loaded); };
upload.addEventListener("load", function () { kony.print("load"); });
upload.addEventListener("nothing", function () { kony.print("never"); });

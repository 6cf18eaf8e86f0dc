var worker = new kony.worker.WorkerThread("workers/square.js");
worker.addEventListener("message", function (e) { kony.print("main got " + JSON.stringify(e.data)); });
worker.addEventListener("error", function (e) { kony.print("worker error " + (e.message.indexOf("four") >= 0)); });
worker.postMessage({n: 3});
worker.postMessage({n: 4});
worker.postMessage({stop: true});
worker.postMessage({n: 5});
var missing = new kony.worker.WorkerThread("workers/missing.js");
missing.addEventListener("error", function (e) { kony.print("missing: " + e.message); });
try { new kony.worker.WorkerThread(); } catch (e) { kony.print("caught " + e.errorCode); }
try { new kony.worker.WorkerThread(5); } catch (e) { kony.print("caught " + e.errorCode); }
try { worker.addEventListener("message"); } catch (e) { kony.print("caught " + e.errorCode); }

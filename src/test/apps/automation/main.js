function talk(port) {
    try { kony.automation.sendMessage({eventName: "early"}); } catch (e) { kony.print("early " + e.errorCode); }
    kony.automation.setIPAddress("127.0.0.1");
    kony.automation.startAutomationClient(kony.automation.getIPAddress(), port, {});
    kony.automation.sendMessage({eventName: "hello", to: "server", count: 2});
    var reply = kony.automation.waitForMessage({eventName: "reply", timeout: 5000});
    kony.print("reply " + reply.text + " " + reply.count);
    kony.print("none " + kony.automation.waitForMessage({eventName: "never", timeout: 100}));
    try { kony.automation.sendMessage("text"); } catch (e) { kony.print("bad " + e.errorCode); }
}

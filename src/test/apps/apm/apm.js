var metrics = null;
function startMetrics(url) {
    var client = new kony.internal.sdk.NativeServices();
    client.initWithServiceDoc("appkey", "secret", {reportingsvc: {metrics: url}});
    client.setClientParams({appver: "1.0"});
    metrics = client.getMetricsService();
    metrics.setEventConfig("Buffer", 50);
    metrics.setBatchSize(2);
    metrics.setUserId("user1");
    metrics.setSessionId("session1");
    metrics.setEventTracking(["Custom", "Error", "Exception", "ServiceRequest"]);
    metrics.setFlowTag("checkout");
    kony.print("flow " + metrics.getFlowTag() + " tracking " + JSON.stringify(metrics.getEventTracking()));
    metrics.sendEvent("Custom", "clicked", "frmHome", "btnPay", null, "{}");
    metrics.clearFlowTag();
    metrics.reportError("E1", "network", "failed", "details");
    metrics.reportHandledException("H1", "io", "handled", "details");
    metrics.sendCustomMetrics("cart", {items: 2});
    try { metrics.sendEvent("Nonsense", "x"); } catch (e) { kony.print("caught " + e.errorCode); }
    try { metrics.setUserId(); } catch (e) { kony.print("caught " + e.errorCode); }
    try { client.initWithServiceDoc("k", "s", "doc"); } catch (e) { kony.print("caught " + e.errorCode); }
    metrics.flushEvents();
    kony.print("started");
}
function flush() {
    metrics.flushEvents();
}

function startMetrics(url) {
    var client = new kony.internal.sdk.NativeServices();
    client.initWithServiceDoc("appkey", "secret", {reportingsvc: {metrics: url}});
    var metrics = client.getMetricsService();
    metrics.setEventConfig("Instant", 1, 10);
    metrics.setSessionId("session1");
    metrics.setEventTracking(["Crash"]);
    kony.print("tracking crashes");
}

var metrics = null;
function startMetrics(url) {
    var client = new kony.internal.sdk.NativeServices();
    client.initWithServiceDoc("appkey", "secret", {reportingsvc: {metrics: url}});
    metrics = client.getMetricsService();
    metrics.setBatchSize(10);
    metrics.setEventTracking(["FormEntry", "FormExit", "Touch", "ServiceRequest"]);
    var frm = new kony.ui.Form2({id: "frmHome"}, {}, {});
    frm.add(new kony.ui.Button({id: "btnPay", text: "Pay", onClick: function () { kony.print("paid"); }}, {}, {}));
    frm.show();
    new kony.ui.Form2({id: "frmNext"}, {}, {}).show();
    frm.show();
}
function flush() {
    metrics.flushEvents();
}

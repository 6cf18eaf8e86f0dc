/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hmf.tasks;

public class CancellationTokenSource {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

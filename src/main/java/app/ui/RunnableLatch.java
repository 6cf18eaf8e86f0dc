package app.ui;

import com.solvavo.vm.LuaError;

/**
 * For any runnable that must be executed synchronously
 */
public final class RunnableLatch implements Runnable {
    /**
     * Runs target, then, by default, releases threads blocked in await; with notifyOnRun false,
     * someone must call signal.
     */
    private final Runnable target;

    private boolean signaled;
    private boolean notifyOnRun = true;

    public RunnableLatch(Runnable runnable) {
        this.target = runnable;
    }

    public RunnableLatch(Runnable runnable, boolean notifyOnRun) {
        this.target = runnable;
        this.notifyOnRun = notifyOnRun;
    }

    @Override
    public void run() {
        target.run();

        if (notifyOnRun) {
            signal();
        }
    }

    public void await() {
        synchronized (this) {
            // The loop guards against spurious wakeups; interrupts are swallowed and waiting
            // continues.
            while (!signaled) {
                try {
                    wait();
                } catch (InterruptedException ie) { }
            }
        }
    }

    /**
     * Runs the task on the main thread while the caller waits; a RuntimeException it throws is
     * thrown again on the caller's thread.
     */
    public static void runOnMainThreadAndWait(final Runnable task) {
        final RuntimeException[] failure = new RuntimeException[1];
        RunnableLatch latch = new RunnableLatch(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    failure[0] = e;
                }
            }
        });
        com.solvavo.android.KonyMain.runOnMainThread(latch);
        latch.await();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** The LuaError each monitor's action of postUnder threw, for its caller. */
    private static final java.util.Map<Object, LuaError> failures =
            java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<Object, LuaError>());

    /**
     * Hands action to KonyMain.postToUiThreadReportingErrors for a caller that holds monitor and waits on it until the action
     * notifies. The action runs holding monitor; a LuaError it throws (also after it notified, or
     * without notifying) releases the caller, whose throwFailure then throws it; any other
     * RuntimeException is handed over as a LuaError 200.
     */
    public static void postUnder(final Object monitor, final Runnable action) {
        com.solvavo.android.KonyMain.postToUiThreadReportingErrors(new Runnable() {
            @Override
            public void run() {
                // Held across the action, so the caller resumes only once its failure is kept.
                synchronized (monitor) {
                    try {
                        action.run();
                    } catch (RuntimeException e) {
                        failures.put(monitor, e instanceof LuaError ? (LuaError) e : new LuaError(200, "Jasmine Exception", e.toString()));
                        monitor.notify();
                    }
                }
            }
        });
    }

    /** Throws, on the caller's thread, the LuaError its action of postUnder threw. */
    public static void throwFailure(Object monitor) {
        LuaError e = failures.remove(monitor);
        if (e != null) {
            throw e;
        }
    }

    public void awaitTimed(int milliseconds) {
        synchronized (this) {
            while (!signaled) {
                try {
                    wait(milliseconds);
                    // Set whether wait ended by signal or by timeout, so this returns after one
                    // wait and later await calls return at once.
                    signaled = true;
                } catch (InterruptedException ie) { }
            }
        }
    }

    public void signal() {
        synchronized (this) {
            signaled = true;
            notifyAll();
        }
    }
}

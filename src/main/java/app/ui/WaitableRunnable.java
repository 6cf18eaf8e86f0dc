package app.ui;

import java.util.concurrent.CountDownLatch;

/** Runs a task (on whichever thread it is posted to) and lets another thread wait until it ran. */
public class WaitableRunnable implements Runnable {
    private final Runnable task;
    private final CountDownLatch done = new CountDownLatch(1);

    public WaitableRunnable(Runnable task) {
        this(task, true);
    }

    /** signalWhenRun false: waiters are released only by signal(), e.g. when an asynchronous answer arrives. */
    public WaitableRunnable(Runnable task, boolean signalWhenRun) {
        this.task = task;
        this.signalWhenRun = signalWhenRun;
    }

    private final boolean signalWhenRun;

    /** Releases the threads waiting in await/awaitTimed. */
    public void signal() {
        done.countDown();
    }

    /** Blocks until signalled or until timeoutMillis ran out; true when signalled. */
    public boolean awaitTimed(long timeoutMillis) {
        try {
            return done.await(timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            if (signalWhenRun) {
                done.countDown();
            }
        }
    }

    /** Blocks until run() has finished. */
    public void await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

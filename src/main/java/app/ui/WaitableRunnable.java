package app.ui;

import java.util.concurrent.CountDownLatch;

/** Runs a task (on whichever thread it is posted to) and lets another thread wait until it ran. */
public class WaitableRunnable implements Runnable {
    private final Runnable task;
    private final CountDownLatch done = new CountDownLatch(1);

    public WaitableRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            done.countDown();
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

package app.ui;

import java.util.ArrayDeque;

/** A small pool of reusable objects: release puts one back (reset), acquire takes one or gives null. */
public class ObjectPool {
    private static final int MAX_SIZE = 32;
    private final ArrayDeque<PooledRunnable> free = new ArrayDeque<PooledRunnable>();

    /** A runnable that can go back to a pool; reset drops what it held. */
    public abstract static class PooledRunnable implements Runnable {
        public abstract void reset();
    }

    public synchronized PooledRunnable acquire() {
        return free.poll();
    }

    public synchronized void release(PooledRunnable item) {
        item.reset();
        if (free.size() < MAX_SIZE && !free.contains(item)) {
            free.push(item);
        }
    }
}

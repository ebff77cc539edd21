/*
 * Holds the state kept for one thread: the thread itself, a Looper and a Handler that posts to
 * that Looper, volatile start and end times and a counter that other threads can read, a running
 * flag that starts true, and a lock.
 */
package app.collection;

import android.os.Handler;
import android.os.Looper;
import app.task.OwnerTrackingLock;

public final class ThreadMonitor {

    public final Thread thread;

    public final Looper looper;

    public final Handler handler;

    public volatile long startTime;

    public volatile long endTime;

    public volatile int count;

    public volatile boolean running;

    public final OwnerTrackingLock lock;

    public ThreadMonitor(Thread thread, Looper handlerThread) {
        this.thread = thread;
        this.looper = handlerThread;
        this.handler = new Handler(handlerThread);
        this.running = true;
        this.lock = new OwnerTrackingLock(false);
    }
}

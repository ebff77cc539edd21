/*
 * A reentrant lock that records the thread id of its current holder. When acquiring takes longer
 * than 100 ms, it wraps the blocking wait in a trace section that names that holder. Each
 * successful acquire path stores the caller's tid, and unlock clears it when the outermost hold is
 * released, so waiting threads can see who holds the lock.
 */
package app.task;

import android.os.Trace;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.util.StringFormatter;
import app.protobuf.Preconditions;

public final class OwnerTrackingLock extends ReentrantLock {
    /**
     * Holder's tid, or 0 while unheld; it is volatile so that waiting threads can read it for the
     * trace label without taking the lock.
     */
    public volatile int ownerTid;

    public OwnerTrackingLock(boolean fair) {
        super(fair);
    }

    /**
     * The no-argument form makes a fair lock.
     */
    public OwnerTrackingLock() {
        super(true);
    }

    // The argument is ignored; the lock is non-fair.
    public OwnerTrackingLock(int ignored) {
        super(false);
    }

    @Override
    public final boolean tryLock() {
        boolean acquired = super.tryLock();
        if (acquired) {
            ownerTid = android.os.Process.myTid();
        }

        return acquired;
    }

    @Override
    public final boolean tryLock(long timeout, TimeUnit unit) {
        try {
            boolean acquired = super.tryLock(timeout, unit);
            if (acquired) {
                ownerTid = android.os.Process.myTid();
            }

            return acquired;
        } catch (Throwable e) {
            // rethrow lets a checked InterruptedException escape from a method that declares no
            // checked exceptions.
            throw rethrow(e);
        }
    }

    @Override
    public final void lock() {
        try {
            boolean acquired;
            try {
                // The timed first attempt keeps short waits out of the trace; only a wait of more
                // than 100 ms gets a section.
                acquired = super.tryLock(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before falling back to the uninterruptible lock,
                // so the caller still sees the interrupt after acquiring.
                Thread.currentThread().interrupt();
                acquired = false;
            }
            if (!acquired) {
                int ownerTid = this.ownerTid;
                // When a holder's tid is known, the section name is built by wrapCount from the
                // two strings and that tid; with 0 no holder is known and the plain name is used.
                String sectionName = ownerTid > 0 ? StringFormatter.wrapCount("acquire lock (held by ", ")", ownerTid) : "acquire lock";

                Preconditions.g(sectionName, "sectionName");
                Trace.beginSection(sectionName);
                try {
                    super.lock();
                } finally {
                    Trace.endSection();
                }
            }
            ownerTid = android.os.Process.myTid();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void lockInterruptibly() throws InterruptedException {
        // Works as lock does, but an interrupt during either wait propagates as
        // InterruptedException and the tid is then left unchanged.
        if (!super.tryLock(100, TimeUnit.MILLISECONDS)) {
            int ownerTid = this.ownerTid;
            String sectionName = ownerTid > 0 ? StringFormatter.wrapCount("acquire lock (held by ", ")", ownerTid) : "acquire lock";
            Preconditions.g(sectionName, "sectionName");
            Trace.beginSection(sectionName);
            try {
                super.lockInterruptibly();
            } finally {
                Trace.endSection();
            }
        }
        ownerTid = android.os.Process.myTid();
    }

    @Override
    public final void unlock() {
        // Only the holder's outermost unlock clears the tid, so releasing an inner reentrant hold
        // keeps it. A call from a thread that does not hold the lock leaves the tid alone, and
        // super.unlock throws IllegalMonitorStateException.
        if (isHeldByCurrentThread() && getHoldCount() == 1) {
            ownerTid = 0;
        }

        super.unlock();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

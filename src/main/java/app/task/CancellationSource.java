/*
 * Owner side of a cancellation token. cancel sets the shared cancelled flag once under the token's
 * lock, takes the registration list away from the token, and then invokes each registered callback
 * after the lock is released. reset clears both the flag and the registrations under the same
 * lock, so the source can be used again.
 */
package app.task;

import android.os.Trace;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.protobuf.Preconditions;

public final class CancellationSource extends CancellationToken {
    /**
     * Makes a used source fresh for reuse: not cancelled, and without the registrations it had.
     */
    public final void reset() {
        OwnerTrackingLock lock = this.lock;
        lock.lock();
        try {
            this.cancelled = false;
            this.registrations = null;
        } finally {
            lock.unlock();
        }
    }

    public final void cancel() {
        ArrayList list;
        // This unlocked read of the volatile flag skips all locking once cancelled; the flag is
        // read again under the lock, so when two threads race, only one of them takes the list.
        if (!cancelled) {
            OwnerTrackingLock lock = this.lock;
            if (lock != null) {
                lock.lock();
            } else if (!lock.tryLock(100, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    lock.lock();
                } finally {
                    Trace.endSection();
                }
            }

            list = null;
            try {
                boolean cancelled = this.cancelled;
                if (!cancelled) {
                    this.cancelled = true;
                    // Nulling the field while still locked means a later close or register on this
                    // token no longer touches the list that is about to be run.
                    list = registrations;
                    if (list != null) {
                        this.registrations = null;
                    }
                }
            } finally {
                lock.unlock();
            }

            // Callbacks run without the token's lock held, so other threads can register or close
            // registrations while they run.
            if (list != null) {
                for (Registration registration : (ArrayList<Registration>) list) {
                    Preconditions.f(registration, "next(...)");
                    registration.callback.invoke();
                }
            }
        }
    }
}

/*
 * Shared state of a cancellation token: a cancelled flag and a lazily created list of
 * registrations, both guarded by a fair owner-tracking lock. register adds a callback while the
 * token is not cancelled; if it already is, it runs the callback at once, after unlocking.
 * createSignal links the token to an Android CancellationSignal through such a callback.
 * isCancelled and throwIfCancelled read the volatile flag without locking.
 */
package app.task;

import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.Trace;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class CancellationToken {
    public volatile ArrayList registrations;
    public final OwnerTrackingLock lock = new OwnerTrackingLock(true);
    public volatile boolean cancelled;

    public static final CancellationSource EMPTY = new CancellationSource();

    // The same shared default token, which nothing cancels, under the other name callers use.
    public static final CancellationSource NONE = EMPTY;

    public final Registration register(Function0 callback) {
        boolean cancelled = false;
        Registration registration;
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

        try {
            // A registration is returned even when the token is already cancelled; it is then not
            // in the list, so closing it removes nothing.
            registration = new Registration(this, callback);
            cancelled = this.cancelled;
            if (!cancelled) {
                ArrayList list = this.registrations;
                if (list == null) {
                    list = new ArrayList();
                    this.registrations = list;
                }
                list.add(registration);
            }
        } finally {
            lock.unlock();
        }

        // Example: registering on a cancelled token invokes the callback on the calling thread
        // before register returns.
        if (cancelled) {
            callback.invoke();
        }

        return registration;
    }

    public final CancellationSignal createSignal() {
        CancellationSignal signal = new CancellationSignal();
        register(() -> {
            signal.cancel();
            return Unit.INSTANCE;
        });
        return signal;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void throwIfCancelled() {
        if (cancelled) {
            // OperationCanceledException is unchecked, so callers need no throws clause.
            throw new OperationCanceledException();
        }
    }
}

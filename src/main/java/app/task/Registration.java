/*
 * Handle for one callback registered on a cancellation token. Closing it removes the handle from
 * the token's registration list under the token's lock, so no later cancel of that token invokes
 * the callback.
 */
package app.task;

import android.os.Trace;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

public final class Registration implements Closeable {
    public final CancellationToken token;
    public final Function0 callback;

    public Registration(CancellationToken token, Function0 callback) {
        this.token = token;
        this.callback = callback;
    }

    public final void close() {
        CancellationToken token = this.token;
        OwnerTrackingLock lock = token.lock;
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
            ArrayList list = token.registrations;
            // The list is null before any registration, and after cancel or reset has taken it
            // away; closing then does nothing.
            if (list != null) {
                // remove compares with equals, which is identity for this class, so only this
                // handle is removed.
                list.remove(this);
            }
        } finally {
            lock.unlock();
        }
    }
}

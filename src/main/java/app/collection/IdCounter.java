package app.collection;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide counter for handing out sequential ids.
 */
public final class IdCounter {
    /**
     * Starts at 0; atomic updates let threads take ids without a lock.
     */
    public static final AtomicLong counter = new AtomicLong();

    private IdCounter() {
    }
}

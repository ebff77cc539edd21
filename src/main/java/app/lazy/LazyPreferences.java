/*
 * getValue uses double-checked locking on a private sentinel. get, isInitialized and toString all
 * read through the same volatile field. isInitialized only compares that field with the sentinel.
 */
package app.lazy;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/**
 * Thread-safe lazy value: the initializer runs once, on the first get(), and its result is kept
 * (null included); the initializer is dropped afterwards.
 */
public final class LazyPreferences implements Lazy<Object> {
    /**
     * A private sentinel that no caller can produce, so a null result still counts as initialized.
     */
    private static final Object UNINITIALIZED = new Object();

    private Function0<?> initializer;
    private volatile Object value = UNINITIALIZED;

    public LazyPreferences(Function0<?> initializer) {
        this.initializer = initializer;
    }

    @Override
    public Object getValue() {
        // The fast path reads the volatile field without taking the lock once a value is set.
        Object result = this.value;
        if (result != UNINITIALIZED) {
            return result;
        }
        synchronized (this) {
            // The field is read again under the lock, since another thread may have finished
            // initializing meanwhile, and the initializer must run once.
            result = this.value;
            if (result == UNINITIALIZED) {
                // If the initializer throws, the value stays the sentinel and the initializer is
                // kept, so the next call retries.
                result = this.initializer.invoke();
                this.value = result;
                // Cleared only after the value is stored, so no later call reaches the null
                // initializer.
                this.initializer = null;
            }
            return result;
        }
    }

    public Object get() {
        return getValue();
    }

    @Override
    public boolean isInitialized() {
        return this.value != UNINITIALIZED;
    }

    @Override
    public String toString() {
        return isInitialized() ? String.valueOf(this.value) : "Lazy value not initialized yet.";
    }
}

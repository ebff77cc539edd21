package app.pooling;

import java.util.ArrayDeque;
import java.util.function.Supplier;

/**
 * A pool of objects made by a provider: acquire takes a released one or makes a new one, release
 * keeps it for reuse while fewer than maxSize are kept.
 */
public final class ProviderPool {
    private final Supplier provider;
    private final int maxSize;
    private final ArrayDeque pool = new ArrayDeque();

    public ProviderPool(Supplier provider, int maxSize) {
        this.provider = provider;
        this.maxSize = maxSize;
    }

    public synchronized Object acquire() {
        Object instance = this.pool.poll();
        // ArrayDeque holds no nulls, so null from poll always means the pool is empty.
        return instance != null ? instance : this.provider.get();
    }

    public synchronized void release(Object instance) {
        if (this.pool.size() < this.maxSize) {
            // push and poll both work at the head, so the most recently released instance is
            // handed out first. Once maxSize instances are kept, further releases are dropped.
            this.pool.push(instance);
        }
    }
}

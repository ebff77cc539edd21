/*
 * Collects Closeable objects in a pooled list and closes them together once. track stores each
 * item while the collection is open. close marks it closed and closes the items in insertion
 * order, ignoring their exceptions so one failure does not stop the rest. It then returns the list
 * to ObjectPools.
 */
package app.collection;

import app.protobuf.ObjectPools;
import app.protobuf.Preconditions;

import java.io.Closeable;

public final class CloseableCollection implements Closeable {

    public PlainList closeables = ObjectPools.obtainList();
    public boolean closed;

    public final void track(Closeable closeable) {
        try {
            Preconditions.checkParameter(closeable, "closeable");
            if (closed) {
                throw new IllegalStateException("Collection is already closed.");
            } else {
                var list = this.closeables;
                if (list != null) {
                    list.add(closeable);
                } else {
                    // With no list to hold it, the item is closed at once rather than kept.
                    closeable.close();
                }
            }
        } catch (Throwable thrown) {
            // Rethrows whatever close or the checks threw, checked exceptions included, without
            // wrapping.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        if (closed)
            return;

        closed = true;
        if (closeables != null) {
            var iterator = closeables.iterator();
            Preconditions.checkValue(iterator, "iterator(...)");

            while (iterator.hasNext()) {
                var ele = iterator.next();
                Preconditions.checkValue(ele, "next(...)");
                try {
                    ((Closeable) ele).close();
                } catch (Throwable ignored) {
                }

            }
            ObjectPools.recycleList(closeables);
        }

        // Dropping the reference keeps this instance off the list it just handed back to the pool.
        closeables = null;
    }

    // Rethrows checked exceptions from close() without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

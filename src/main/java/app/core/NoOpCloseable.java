/*
 * Closeable whose close does nothing, shared through the INSTANCE field.
 */
package app.core;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {
    public static final NoOpCloseable INSTANCE = new NoOpCloseable();
    public NoOpCloseable() {
    }

    @Override
    public final void close() {
    }
}

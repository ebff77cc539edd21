/*
 * Shares one fixed pool of exactly two worker threads, created once at class initialization.
 */
package app.media2;

import app.core.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundExecutors {
    public static final ExecutorService executor = Executors.newFixedThreadPool(2, new NamedThreadFactory(10));
}

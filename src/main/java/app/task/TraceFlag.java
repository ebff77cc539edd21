/*
 * A global switch that starts off and, once enable has been called, stays on.
 */
package app.task;

public final class TraceFlag {

    public static volatile boolean enabled;

    public static boolean isEnabled() { return enabled; }

    public static void enable() { enabled = true; }
}

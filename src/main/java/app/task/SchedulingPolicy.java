package app.task;

/**
 * When a ScheduledRunnable runs: posted to its handler (DEFAULT), when the looper goes idle
 * (IDLE), or on the next display frame (VSYNC, main looper only).
 */
public enum SchedulingPolicy {
    DEFAULT,
    IDLE,
    /**
     * VSYNC depends on frame callbacks of the main looper, so other loopers cannot use it.
     */
    VSYNC
}

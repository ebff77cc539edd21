package app.gesture;

/**
 * Tells taps apart from double taps by their spacing: MediaTouchListener disarms the detector when
 * a tap comes more than 300 ms after the previous one, calls {@link #onTap()}, then arms it and
 * records the time. A subclass reads {@link #armed} in onTap: true means this tap is the second
 * of a double tap.
 */
public abstract class DoubleTapDetector {
    /** Whether the previous tap was recent enough for the next one to make a double tap. */
    public boolean armed;

    /** When the previous tap ended, in System.currentTimeMillis() time. */
    public long lastTapTime;

    /** Handles one tap (ACTION_UP); {@link #armed} says whether it completes a double tap. */
    public abstract void onTap();
}

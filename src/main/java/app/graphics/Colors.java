package app.graphics;

/** Small colour helpers. */
public final class Colors {
    private Colors() {
    }

    /** Returns {@code color} with its alpha channel replaced by {@code alpha} (0 to 255). */
    public static int withAlpha(int color, int alpha) {
        // alpha is masked to 8 bits, so 256 becomes 0 and -1 becomes 255.
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }
}

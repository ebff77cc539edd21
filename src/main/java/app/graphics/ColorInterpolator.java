package app.graphics;

/** Blends two ARGB colours channel by channel. */
public final class ColorInterpolator {
    private ColorInterpolator() {
    }

    /** Returns the colour a fraction of the way from {@code from} (0) to {@code to} (1). */
    public static int interpolate(int from, float fraction, int to) {
        // Channels are not clamped. A fraction outside 0 to 1 can give a channel outside 0 to 255,
        // which overlaps its neighbour when packed.
        int a = blend((from >>> 24) & 0xff, (to >>> 24) & 0xff, fraction);
        int r = blend((from >> 16) & 0xff, (to >> 16) & 0xff, fraction);
        int g = blend((from >> 8) & 0xff, (to >> 8) & 0xff, fraction);
        int b = blend(from & 0xff, to & 0xff, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(int from, int to, float fraction) {
        // A fraction of 0.5 from 0 to 255 gives round(127.5) = 128.
        return Math.round(from + (to - from) * fraction);
    }
}

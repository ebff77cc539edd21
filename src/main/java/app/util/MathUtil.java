/*
 * Rounds floats and doubles to int or long, throwing IllegalArgumentException on NaN; the other
 * public methods forward to these three roundings, and clampByte narrows the int result to 0..255.
 */
package app.util;

/**
 * Rounding helpers shared by the views and media code: round half up to the nearest integer,
 * saturating at the target type's bounds, and refusing NaN.
 */
public final class MathUtil {

    private MathUtil() {
    }

    public static int roundToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Math.round(float) rounds half toward positive infinity (2.5 to 3, -2.5 to -2) and
        // already saturates at the int bounds, so no clamp is needed.
        return Math.round(value);
    }

    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Math.round(double) yields a long, so out-of-range values are clamped first; 3e9 would
        // otherwise cast to a wrapped negative int.
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(value);
    }

    public static long roundToLong(float value) {
        return roundToLong((double) value);
    }

    public static long roundToLong(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Math.round(double) saturates at Long.MIN_VALUE and Long.MAX_VALUE.
        return Math.round(value);
    }

    public static int round(float value) {
        return roundToInt(value);
    }

    public static int round(double value) {
        return roundToInt(value);
    }

    public static int roundToIntExact(float value) {
        return roundToInt(value);
    }

    public static int toInt(float value) {
        return roundToInt(value);
    }

    public static int toInt(double value) {
        return roundToInt(value);
    }

    public static long toLong(float value) {
        return roundToLong(value);
    }

    public static long toLong(double value) {
        return roundToLong(value);
    }

    public static long randomLong(double value) {
        return roundToLong(value);
    }

    /** Rounds a colour channel value and keeps it within 0..255. */
    public static int clampByte(float value) {
        int rounded = roundToInt(value);
        // -0.6 rounds to -1 and becomes 0; 255.7 rounds to 256 and is capped to 255.
        if (rounded < 0) {
            return 0;
        }
        return Math.min(rounded, 255);
    }
}

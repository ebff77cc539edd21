package app.anim;

/**
 * Values of animations that follow a cubic ease-in-out curve (slow start, fast middle, slow end),
 * and the small text joins that animation and layout objects use in their descriptions.
 */
public final class CubicEasing {

    private CubicEasing() {
    }

    /** The cubic ease-in-out curve: 0 gives 0, 0.5 gives 0.5, 1 gives 1. */
    public static float ease(float fraction) {
        // The two halves meet at 0.5: 4 * 0.125 = 0.5, and 1 - 1 / 2 = 0.5.
        if (fraction < 0.5F) {
            return 4.0F * fraction * fraction * fraction;
        }
        // Example: fraction 0.75 gives rest 0.5 and a result of 1 - 0.125 / 2 = 0.9375.
        float rest = -2.0F * fraction + 2.0F;
        return 1.0F - rest * rest * rest / 2.0F;
    }

    /**
     * The value between {@code start} and {@code end} at the raw animation {@code fraction},
     * eased on the cubic curve. The fraction is clamped to 0..1; once the animation is done
     * (fraction 1 or more) the result is exactly {@code endValue}, free of rounding.
     */
    public static float interpolate(float start, float end, float fraction, float endValue) {
        if (fraction >= 1.0F) {
            // endValue is returned as given, even when it differs from end.
            return endValue;
        }
        float clamped = fraction <= 0.0F ? 0.0F : fraction;
        // Example: start 10, end 20 and fraction 0.25 ease to 0.0625, giving 10.625.
        return start + (end - start) * ease(clamped);
    }

    /** Appends the number and the suffix and returns the builder's text. */
    public static String appendAndBuild(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** The prefix, the number and the suffix as one text: ("[3, ", 5, ")") gives "[3, 5)". */
    public static String concat(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }
}

/*
 * Turns optional numeric fields of VideoEditParameters into display strings, returning null when
 * the field is null. The exposure field becomes an f-number, saturation a shutter time and
 * sharpness a millimetre length. Locale.US keeps the decimal separator a dot.
 */
package app.util;

import java.util.Locale;

import app.media2.VideoEditParameters;
import app.protobuf.Preconditions;
import app.util.StringFormatter;

/** Formats exposure related info. */
public abstract class ExposureFormatter {

    public static final String formatAperture(VideoEditParameters editParams) {
        Preconditions.checkNotNullParameter(editParams, "<this>");
        String out = null;
        Number aperture = editParams.exposure;
        if (aperture != null) {
            out =
                    String.format(
                            Locale.US,
                            "ƒ/%.1f",
                            new Object[]{aperture.floatValue()});
        }
        return out;
    }

    public static final String formatShutterSpeed(VideoEditParameters editParams) {
        Preconditions.checkNotNullParameter(editParams, "<this>");
        String out = null;
        Number shutterSpeed = editParams.saturation;
        if (shutterSpeed != null) {
            float speedValue = shutterSpeed.floatValue();
            // At one second or more, a value within 0.05 of its rounded integer prints whole. Any
            // other value prints with one decimal, so 1.5 gives "1.5 s".
            if (speedValue >= 1) {
                int intParts = MathUtil.round(speedValue);
                if (Math.abs(intParts - speedValue) <= 0.05F) {
                    out = intParts + " s";
                } else {
                    out = String.format(Locale.US, "%.1f s", new Object[]{speedValue});
                }
            } else {
                // Shorter times become a fraction: 0.004 has a reciprocal of 250, which is rounded
                // and handed to wrapCount with "1/" and " s".
                float reciprocal = 1 / speedValue;
                int denominator = MathUtil.round(reciprocal);
                out = StringFormatter.wrapCount("1/", " s", denominator);
            }
        }
        return out;
    }

    public static final String formatFocalLength(VideoEditParameters editParams) {
        Preconditions.checkNotNullParameter(editParams, "<this>");
        String out = null;
        Number length = editParams.sharpness;
        if (length != null) {
            float value = length.floatValue();
            int intValue = MathUtil.round(value);
            // Values within 0.01 of zero yield null. Values within 0.1 of the rounded integer drop
            // decimals; others keep two, so 4.73 gives "4.73 mm".
            if (Math.abs(value) < 0.01F) {
                return null;
            } else if (Math.abs(intValue - value) < 0.1F) {
                out = intValue + " mm";
            } else {
                out = String.format(Locale.US, "%.2f mm", new Object[]{value});
            }
        }
        return out;
    }
}

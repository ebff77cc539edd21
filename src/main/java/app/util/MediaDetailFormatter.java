package app.util;

import java.util.Locale;

import app.media2.ImageEditParameters;
import app.protobuf.Preconditions;

/** Formats the frame-rate detail of a video for the details panel. */
public abstract class MediaDetailFormatter {

    /**
     * The rate the video was recorded at: its capture rate when the file declares one (slow
     * motion and time lapse are captured at another rate than they play), else its frame rate.
     * Null when neither is known. Rates within 0.05 of a whole number print whole ("30 fps"),
     * others with two decimals ("29.97 fps").
     */
    public static final String format(ImageEditParameters editParams) {
        Preconditions.checkNotNullParameter(editParams, "<this>");
        // A declared capture rate wins even when unusable: 0 or NaN gives null without trying the
        // frame rate.
        Float rate = editParams.captureRate != null ? editParams.captureRate : editParams.frameRate;
        if (rate == null || rate.isNaN() || rate.isInfinite() || rate <= 0F) {
            return null;
        }
        float value = rate;
        int whole = Math.round(value);
        // Example: 29.97 is 0.03 from 30 and prints "30 fps". 12.5 prints "12.50 fps".
        if (Math.abs(whole - value) <= 0.05F) {
            return whole + " fps";
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.2f fps", value);
    }

    /** Same as {@link #format(ImageEditParameters)}. */
    public static final String formatMediaDetail(ImageEditParameters editParams) {
        return format(editParams);
    }
}

/*
 * Holds the parameters of one image decode, with sRGB as the default color space and target sizes
 * starting at 1, plus a state number that gates changes. The target-size setters call checkState
 * first, which throws for states -1, 1 and 3, so they succeed only while another state, such as 2,
 * is set; the constructor starts at 1.
 */
package app.media2;

import android.graphics.ColorSpace;

import kotlin.jvm.functions.Function0;
import app.protobuf.Preconditions;

// Used to control image decoding settings.
public final class ImageDecodeSettings {


    // Constants.
    public static final ColorSpace defaultColorSpace;
    public static final ThreadLocal threadLocal;


    // Fields.
    public ColorSpace colorSpace;
    public int imageHeight;
    public int imageWidth;
    public final Function0 owner;
    public int targetHeight;
    public int targetWidth;
    public int state;


    // Static initializer.
    static {
        final var space = ColorSpace.get(ColorSpace.Named.SRGB);
        Preconditions.checkNotNullExpressionValue(space, "get(...)");
        defaultColorSpace = space;
        threadLocal = new ThreadLocal<>();
    }


    // Constructor.
    public ImageDecodeSettings(Function0 owner) {
        this.owner = owner;
        // Header not decoded yet.
        state = 1;
        colorSpace = defaultColorSpace;
        // Targets start at 1 rather than 0 so they already lie in the positive range the setters
        // enforce.
        targetHeight = 1;
        targetWidth = 1;
    }


    // Set target height.
    public void setTargetHeight(int height) {
        checkState();
        // A zero or negative value fails only after checkState has passed, so a wrong state is
        // reported before a bad size.
        if (height <= 0)
            throw new IllegalArgumentException();
        targetHeight = height;
    }


    // Set target width.
    public void setTargetWidth(int width) {
        checkState();
        if (width <= 0)
            throw new IllegalArgumentException();
        targetWidth = width;
    }


    // Check state.
    public void checkState() {
        final var state = this.state;
        if (state == -1)
            throw new IllegalStateException("Cannot set decoding parameter after decoding completed.");
        if (state == 1)
            throw new IllegalStateException("Cannot set decoding parameter before header decoded.");
        if (state == 3)
            throw new IllegalStateException("Cannot set decoding parameter when decoding image.");
    }
}

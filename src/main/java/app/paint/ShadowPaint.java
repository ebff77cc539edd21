/*
 * Prepares a Path and several Paints, with fixed colours derived from one base colour at alphas
 * 68, 20 and 0. The erase paint takes the public color, and the main paint starts transparent.
 */
package app.paint;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.graphics.Colors;

public final class ShadowPaint {

    public final int color;

    private final int colorTransparent;
    private final int colorTransparentWhite;

    private final Path path;
    private final Paint paint;
    private final Paint paintErase;

    private final Paint paintDebug;
    private final Paint paintDebugSuccess;

    public ShadowPaint() {
        this.path = new Path();
        this.paint = new Paint();
        this.paintErase = new Paint();
        this.color = Colors.withAlpha(-16777216, 68);

        this.colorTransparent = Colors.withAlpha(-16777216, 20);
        this.colorTransparentWhite = Colors.withAlpha(-16777216, 0);
        this.paintErase.setColor(color);
        this.paint.setColor(Color.TRANSPARENT);

        this.paintDebug = new Paint(Paint.DITHER_FLAG);
        paintDebug.setStyle(Paint.Style.FILL);
        // Copies paintDebug after its style is set, so the success paint also fills with
        // dithering.
        this.paintDebugSuccess = new Paint(paintDebug);
    }
}

package app.media2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public interface ThumbnailSource2 extends Cancellable {
    Bitmap getBitmap(int index);

    Drawable getFrameDrawable(long time);

    float getAspectRatio();

    float getScale();

    ThumbnailSize getSource();

    int getHeight();

    long getDuration();

    int getRotation();

    MediaKey getMediaKey();

    /** How many frames the thumbnail holds (1 for a still). */
    int getFrameCount();

    /** The bitmaps carry an HDR gain map. */
    boolean hasGainmap();

    int getWidth();

    boolean isLoaded();

    /**
     * The time argument chooses the frame to draw for sources that have a duration.
     */
    void draw(Canvas canvas, Rect rect, Paint paint, long time);
}

package app.protobuf;

import android.content.Context;
import android.graphics.Rect;

import app.collection.Size2;

/** Where a media item ends up when a transition opens it in the full-screen viewer. */
public final class TransitionBoundsCalculator {

    private TransitionBoundsCalculator() {
    }

    /**
     * The bounds of a media item of the given size shown whole in {@code frame} (the viewer's
     * window): as large as it fits, centred. Empty when the media size is unknown.
     */
    public static Rect calculateBounds(Context context, Rect frame, int mediaWidth, int mediaHeight) {
        Preconditions.requireNonNull(context, "context");
        Rect bounds = new Rect();
        // fitInner does not cap growth, so a small media is enlarged to fill frame. A non-positive
        // size gives an empty rect at frame's centre.
        ThumbnailSizeCalculator.fitInner(mediaWidth, mediaHeight, frame, new Size2(), bounds);
        return bounds;
    }
}

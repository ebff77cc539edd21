/*
 * A video media item whose extended properties are public mutable fields, which the
 * ExtendedMediaInfo2 getters return unchanged. A change to a field therefore shows through its
 * getter at once. Until a field is assigned it keeps its Java default: numbers read zero, flagged
 * reads false, and loadState reads null.
 */
package app.media2;

import android.net.Uri;

public final class VideoMediaItem extends MediaItemBase implements ExtendedMediaInfo2 {
    public float frameRate;
    public long duration;
    public int orientation;
    public boolean flagged;
    public int colorDepth;
    public HdrType loadState;

    @Override // app.media2.ExtendedMediaInfo2
    public final int getOrientation() {
        return this.orientation;
    }

    @Override // app.media2.ExtendedMediaInfo2
    public final int getBitDepth() {
        return this.colorDepth;
    }

    @Override // app.media2.ExtendedMediaInfo2
    public final HdrType getColorSpace() {
        // Null until loadState is assigned, so callers must allow for a null color space.
        return this.loadState;
    }

    @Override // app.media2.ExtendedMediaInfo2
    public final long getFrameCount() {
        return this.duration;
    }

    @Override // app.media2.ExtendedMediaInfo2
    public final float getRatio() {
        return this.frameRate;
    }

    @Override // app.media2.ExtendedMediaInfo2
    public final boolean hasAudio() {
        return this.flagged;
    }

    public VideoMediaItem(Uri id, String sourceName) {
        super(id, sourceName);
    }
}

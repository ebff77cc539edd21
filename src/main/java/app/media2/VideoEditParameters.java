/*
 * Holds edit settings for one media item, keyed by a MediaKey that is checked as non-null. Boxed
 * fields start null and flipped starts false.
 */
package app.media2;

import app.protobuf.Preconditions;

public final class VideoEditParameters extends MediaKeyHolder {
    public boolean flipped;
    public Integer rotation;
    public Float sharpness;
    public Float exposure;
    public Float contrast;
    public Float saturation;
    public String filterName;
    public String presetName;

    public VideoEditParameters(MediaKey key) {
        super(Preconditions.checkNotNull(key, "key"));
    }
}

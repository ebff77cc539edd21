package app.media2;

import app.protobuf.Preconditions;

/**
 * Optional image edit settings for one media key. Null means not specified.
 */
public final class ImageEditParameters extends MediaKeyHolder {
    public Float offsetX;
    public Float scale;
    public String label;
    public String description;

    public ImageEditParameters(MediaKey key) {
        Preconditions.checkParameter(key, "key");
        super(key);
    }
}

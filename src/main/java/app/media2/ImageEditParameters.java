package app.media2;

import app.protobuf.Preconditions;

/**
 * Optional capture details of one media item (capture and frame rate, camera make and model). Null
 * means not specified.
 */
public final class ImageEditParameters extends MediaKeyHolder {
    public Float captureRate;
    public Float frameRate;
    public String cameraMake;
    public String cameraModel;

    public ImageEditParameters(MediaKey key) {
        super(key);
    }
}

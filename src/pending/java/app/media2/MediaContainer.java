package app.media2;

import java.util.List;

/**
 * Media item that can hold child media.
 */
public interface MediaContainer extends MediaInfo2 {
    List getChildren();

    MediaInfo2 getParent();

    boolean isSingleItem();
}

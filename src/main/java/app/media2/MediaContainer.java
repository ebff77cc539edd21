package app.media2;

import java.util.List;

/**
 * Media item that can hold child media.
 */
public interface MediaContainer extends MediaInfo2 {
    List<MediaInfo2> getChildren();

    // The item that stands for the group (its cover).
    MediaInfo2 getParent();

    // False when the group has no cover to show.
    boolean hasPrimaryMedia();

    boolean isSingleItem();
}

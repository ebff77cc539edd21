/*
 * Pairs a media list with a HashMap from each item's key to the item, filled once in the
 * constructor. When two items share a key, the map keeps the one that comes later in list order.
 */
package app.media2;

import app.collection.MediaList;
import app.protobuf.Preconditions;

import java.util.HashMap;

public final class MediaInfoIndex {
    public final MediaList mediaInfoList;
    public final HashMap mediaByKey;

    public MediaInfoIndex(MediaList mediaList) {
        Preconditions.checkNotNullParameter(mediaList, "mediaInfoList");
        this.mediaInfoList = mediaList;
        this.mediaByKey = new HashMap();
        for (MediaInfo2 mediaInfo2 : (Iterable<MediaInfo2>) mediaList) {
            this.mediaByKey.put(mediaInfo2.getKey(), mediaInfo2);
        }
    }
}

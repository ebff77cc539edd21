/*
 * Returns a request for a media set. It reuses a pooled instance when CollectionUtils.acquire
 * returns one and allocates a new instance otherwise.
 */
package app.util;

import app.media2.MediaSetKey;
import app.media2.PooledRequest;
import app.protobuf.Preconditions;
import app.util.CollectionUtils;

public abstract class MediaSetRequests {
    public static PooledRequest obtainMediaSetRequest(MediaSetKey mediaSetKey) {
        Preconditions.checkNotNullParameter(mediaSetKey, "mediaSetKey");
        PooledRequest pooled = (PooledRequest) CollectionUtils.acquire(PooledRequest.pool);
        // Only a reused instance has its recycled flag reset to false; a new instance is left as
        // constructed apart from its key.
        if (pooled != null) {
            pooled.key = mediaSetKey;
            pooled.recycled = false;
            return pooled;
        }
        PooledRequest request = new PooledRequest();
        request.key = mediaSetKey;
        return request;
    }
}

package com.taltato.gallery.media;

import app.media2.MediaSetKey;
import app.media2.PooledRequest;

/**
 * Hands out the pooled arguments of media set events; refresh() on them gives them back.
 */
public final class MediaSetEventArgsPool {
    private MediaSetEventArgsPool() {
    }

    public static PooledRequest obtain(MediaSetKey mediaSetKey) {
        PooledRequest request;
        // The pool is shared, so taking from it is locked on the pool itself.
        synchronized (PooledRequest.pool) {
            int size = PooledRequest.pool.size();
            request = size > 0 ? PooledRequest.pool.remove(size - 1) : new PooledRequest();
        }
        request.key = mediaSetKey;
        // This marks the request as live again until refresh() gives it back.
        request.recycled = false;
        return request;
    }
}

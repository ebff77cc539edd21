package com.taltato.gallery.media;

import app.media2.MediaKey;

/**
 * Finds the media source that holds a media key.
 */
public final class MediaSources {
    private MediaSources() {
    }

    /**
     * The source named by the key, or null when the manager knows no source of that name.
     */
    public static MediaSource findSource(MediaManagerImpl mediaManager, MediaKey mediaKey) {
        // Only the key's source name is used; the media id plays no part in the lookup.
        return mediaManager.getMediaSource(mediaKey.sourceName);
    }
}

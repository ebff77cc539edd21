package com.taltato.gallery.media;

import app.core.ComponentContract;
import app.event.AppPrefs;
import app.media2.MediaInfo2;
import app.media2.MediaSourceEvents;
import app.media2.MediaOpenOptions;
import app.property.PropertyKey;
import app.task.CancellationToken;
import app.task.Task;

import android.net.Uri;

import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * This contract lets media be listed by source and session and looked up by id.
 */
public interface MediaSource extends ComponentContract {

    MediaSourceEvents DEFAULT_OPTIONS = MediaSourceEvents.INSTANCE;

    /** Events a source raises for its media, with the pooled batch of the media concerned. */
    AppPrefs MEDIA_ADDED = MediaSourceEvents.mediaAddedEvent;
    AppPrefs MEDIA_REMOVED = MediaSourceEvents.mediaRemovedEvent;
    AppPrefs MEDIA_UPDATED = MediaSourceEvents.mediaUpdatedEvent;

    /** Whether the source is running its first synchronization. */
    PropertyKey IS_FIRST_SYNCING = MediaSourceEvents.synchronizingState;

    /** Flags of {@link #syncMedia}: run before other work, and synchronize even when unchanged. */
    long SYNC_FLAG_URGENT = MediaSourceEvents.FLAG_HIGH_PRIORITY;
    long SYNC_FLAG_FULL = MediaSourceEvents.FLAG_FORCE_SYNC;

    /** Flag of {@link #visitMedia}: visit hidden media too (the event pool's first id). */
    long FLAG_INCLUDE_HIDDEN = MediaSourceEvents.addedKey;

    Set getSourceIds();

    /** The ids of all media the source holds. */
    default Set<String> getMediaIds() {
        return getSourceIds();
    }

    /** The id of the media the URI names in this source, or null when it is none of its own. */
    default String getMediaId(Uri mediaUri, String mimeType) {
        return resolveMediaPath(mediaUri, mimeType);
    }

    /** Asks the source to synchronize one media item, with SYNC_FLAG_* flags. */
    default void syncMedia(String mediaId, long flags) {
        setModifiedTime(mediaId, flags);
    }

    /** Opens the file of one media item for the given use; the task's result is an AssetFileDescriptor. */
    Task openMediaFileAsync(String mediaId, MediaOpenOptions usage, CancellationToken cancellationToken);

    default Task createSession(String sourceId, MediaOpenOptions sortOrder, CancellationToken cancellationToken) {
        return openMediaFileAsync(sourceId, sortOrder, cancellationToken);
    }

    MediaInfo2 getMediaInfo(String mediaId);

    String resolveMediaPath(Uri mediaUri, String mimeType);

    void setModifiedTime(String mediaId, long modifiedTime);

    /**
     * The consumer is called for each item in the segment.
     */
    boolean visitMedia(long segmentId, Function1 mediaInfo);
}

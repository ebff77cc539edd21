package com.taltato.gallery.media;

import app.core.ComponentContract;
import app.media2.MediaInfo2;
import app.media2.MediaSourceEvents;
import app.media2.SortOrder;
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

    Set getSourceIds();

    Task createSession(String sourceId, SortOrder sortOrder, CancellationToken cancellationToken);

    MediaInfo2 getMediaInfo(String mediaId);

    String resolveMediaPath(Uri mediaUri, String mimeType);

    void setModifiedTime(String mediaId, long modifiedTime);

    /**
     * The consumer is called for each item in the segment.
     */
    boolean visitMedia(long segmentId, Function1 mediaInfo);
}

package com.taltato.gallery.media;

import app.media2.MediaInfo2;
import app.task.CancellationToken;

import kotlin.jvm.functions.Function0;

/**
 * Task body that extracts the metadata of one media item of a source, on the source's metadata
 * executor; the metadata is the task's result.
 */
public final class ExtractMetadataCallable implements Function0 {
    public final CancellationToken cancellationToken;
    public final String mediaId;
    public final MediaInfo2 mediaInfo;
    public final AbstractMediaSource source;
    public final int kind;

    public ExtractMetadataCallable(CancellationToken cancellationToken, String mediaId, MediaInfo2 mediaInfo, AbstractMediaSource source, int kind) {
        this.cancellationToken = cancellationToken;
        this.mediaId = mediaId;
        this.mediaInfo = mediaInfo;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Nothing here checks cancellation before starting. The token is handed to the source
        // along with the info.
        return this.source.extractMediaMetadata(this.mediaInfo, this.cancellationToken);
    }
}

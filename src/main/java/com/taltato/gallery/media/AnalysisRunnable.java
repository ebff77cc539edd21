package com.taltato.gallery.media;

import app.media2.AnalysisMode;
import app.media2.MediaContentCacheKey;
import app.media2.MediaInfo2;

/**
 * Posted to the analysis manager's handler to finish a media without running analyzers: kind 0
 * when no analyzer is attached, kind 1 when no attached analyzer asked for the media. Either way
 * the media completes through onMediaAnalyzed, as after a real analysis.
 */
public final class AnalysisRunnable implements Runnable {
    public final MediaAnalysisManagerImpl manager;
    public final AnalysisMode mode;
    public final MediaInfo2 mediaInfo;
    public final MediaContentCacheKey record;
    public final int kind;

    public AnalysisRunnable(MediaAnalysisManagerImpl manager, AnalysisMode mode, MediaInfo2 mediaInfo, MediaContentCacheKey record, int kind) {
        this.manager = manager;
        this.mode = mode;
        this.mediaInfo = mediaInfo;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // This is the same call as after a real analysis, with the record given at construction,
        // so completion doesn't depend on kind.
        this.manager.onMediaAnalyzed(this.mode, this.mediaInfo, this.record);
    }
}

package com.taltato.gallery.media;

import app.core.ComponentContract;
import app.core.MutableRef;
import app.media2.MediaAnalyzerEvents;
import app.media2.MediaInfo2;
import app.media2.ThumbnailSource2;
import app.task.CancellationSource;
import app.task.Task;

/**
 * Contract for a background analyzer. shouldAnalyze reports through its ref arguments whether an
 * item can be analysed and at what priority.
 */
public interface MediaAnalyzer extends ComponentContract {
    public static final MediaAnalyzerEvents DEFAULT2 = MediaAnalyzerEvents.INSTANCE;

    Task analyzeAsync(MediaInfo2 info, ThumbnailSource2 thumbnail, CancellationSource cs);

    String getName();

    boolean shouldAnalyze(MediaInfo2 info, MutableRef isAnalyzable, MutableRef priority);

    void start();
}

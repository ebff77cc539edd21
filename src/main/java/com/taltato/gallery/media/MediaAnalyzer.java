package com.taltato.gallery.media;

import app.core.ComponentContract;
import app.core.MutableRef;
import app.event.AppPrefs;
import app.property.PropertyKey;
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
    /** The same holder as DEFAULT2, under the name other callers use. */
    public static final MediaAnalyzerEvents EVENTS = MediaAnalyzerEvents.INSTANCE;
    public static final AppPrefs INVALIDATED = MediaAnalyzerEvents.INVALIDATED;
    public static final PropertyKey IS_READY = MediaAnalyzerEvents.IS_READY;

    /** Called before analysis in background mode; analyzers need nothing by default. */
    default void onPrepare() {
    }

    Task analyzeAsync(MediaInfo2 info, ThumbnailSource2 thumbnail, CancellationSource cs);

    String getName();

    boolean shouldAnalyze(MediaInfo2 info, MutableRef isAnalyzable, MutableRef priority);

    /** Called before each use; none of the analyzers has anything to start, so by default it does nothing. */
    default void start() {
    }
}

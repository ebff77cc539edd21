package com.taltato.gallery.media;

import app.media2.AnalysisStateHolder;
import com.taltato.gallery.GalleryApplication;
import kotlin.jvm.internal.Ref.BooleanRef;

/**
 * Posted to the main thread by BackgroundMediaAnalysisTriggerWorker (kind 3): triggers background
 * media analysis there, stores whether it was triggered in the result ref, and wakes the worker
 * thread waiting on the lock, also when the trigger throws.
 */
public final class MainThreadRunnable implements Runnable {
    public final BooleanRef result;
    public final GalleryApplication application;
    public final Object lock;
    public final int kind;

    public MainThreadRunnable(BooleanRef result, GalleryApplication application, Object lock, int kind) {
        this.result = result;
        this.application = application;
        this.lock = lock;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            MediaAnalysisManagerImpl manager = (MediaAnalysisManagerImpl) this.application.getComponent(AnalysisStateHolder.class);
            // The cast requires the component registered for AnalysisStateHolder to be
            // MediaAnalysisManagerImpl.
            this.result.element = manager.triggerBackgroundMediaAnalysis();
        } finally {
            // notifyAll needs the lock held. Notifying in finally keeps a throwing trigger from
            // leaving the worker waiting, with the result left unset.
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }
}

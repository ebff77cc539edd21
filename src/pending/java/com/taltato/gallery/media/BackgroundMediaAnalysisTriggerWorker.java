package com.taltato.gallery.media;

import C1.EmptyOutputData;
import C1.FailureResult;
import C1.SuccessResult;
import C1.WorkResult;

import D1.MainThreadRunnable;

import I2.AppProvider;

import L3.BooleanRef;

import V3.MediaAnalysisManager;

import app.collection.LogSettings;
import app.collection.LogTags;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltato.gallery.GalleryApplication;

public final class BackgroundMediaAnalysisTriggerWorker extends Worker {
    public BackgroundMediaAnalysisTriggerWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override // androidx.work.Worker
    public final WorkResult doWork() {
        String logTag = LogSettings.tag;

        if (LogSettings.verbose) {
            Log.println(2, LogTags.buildTag("MediaAnalysisTriggerWorker"), "doWork");
        }

        GalleryApplication application = AppProvider.getApplication();
        boolean triggerResult;

        // triggerBackgroundMediaAnalysis() is always called on the main thread, so a worker thread
        // hands the call to the main handler and blocks.
        if (application.isMainThread()) {
            Log.println(5, LogTags.buildTag("MediaAnalysisTriggerWorker"), "doWork, trigger background media analysis");
            triggerResult = ((MediaAnalysisManagerImpl) application.getService(MediaAnalysisManager.class)).triggerBackgroundMediaAnalysis();
        }
        else {
            Log.println(5, LogTags.buildTag("MediaAnalysisTriggerWorker"), "doWork, switch to main thread to trigger background media analysis");

            Object triggerLock = new Object();
            BooleanRef triggerResultRef = new BooleanRef();
            // Starts as false, so if the runnable never stores a result, the work counts as
            // failed.
            triggerResultRef.value = Boolean.FALSE;

            // The post happens while triggerLock is held, and the runnable is given that lock. The
            // main thread can only take it after wait() releases it, so the notification cannot
            // come before the wait.
            synchronized (triggerLock) {
                application.mainHandler.post(new MainThreadRunnable(triggerResultRef, application, triggerLock, 3));
                try {
                    triggerLock.wait();
                } catch (InterruptedException e) {
                    // Interruption is passed up unchanged instead of being treated as a failed
                    // trigger.
                    throw sneakyThrow(e);
                }
                triggerResult = (Boolean) triggerResultRef.value;
            }
        }

        if (triggerResult) {
            Log.println(5, LogTags.buildTag("MediaAnalysisTriggerWorker"), "doWork, background media analysis triggered");
            return new SuccessResult(EmptyOutputData.EMPTY);
        }

        Log.println(5, LogTags.buildTag("MediaAnalysisTriggerWorker"), "doWork, failed to trigger background media analysis");
        return new FailureResult();
    }

    // Rethrows a checked exception unchanged, since doWork() cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Runs as a WorkManager job that starts background media analysis through the application's
 * MediaAnalysisManagerImpl component, then reports Success or Failure from the boolean the trigger
 * returns. When application.test() is true, the trigger runs on the worker's own thread. Otherwise
 * a MainThreadRunnable is posted to application.handler, and the worker thread blocks on a local
 * lock until it is woken. It then reads the result from a shared BooleanRef.
 */
package com.taltato.gallery.media;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result.Failure;
import androidx.work.ListenableWorker.Result.Success;
import androidx.work.ListenableWorker.Result;

import com.taltato.gallery.media.MainThreadRunnable;

import app.util.AppInstanceHelper;

import kotlin.jvm.internal.Ref.BooleanRef;

import app.media2.AnalysisStateHolder;

import app.collection.LogConfig;
import app.collection.TaskUtils;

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
    public final Result doWork() {
        String logTag = LogConfig.TAG;

        // Priority 2 is Log.VERBOSE and prints only when LogConfig.verbose is set, while the later
        // priority 5 (Log.WARN) lines print on every run.
        if (LogConfig.verbose) {
            Log.println(2, TaskUtils.buildTag("MediaAnalysisTriggerWorker"), "doWork");
        }

        GalleryApplication application = AppInstanceHelper.getApplication();
        boolean triggerResult;

        if (application.test()) {
            Log.println(5, TaskUtils.buildTag("MediaAnalysisTriggerWorker"), "doWork, trigger background media analysis");
            triggerResult = ((MediaAnalysisManagerImpl) application.getComponent(AnalysisStateHolder.class)).triggerBackgroundMediaAnalysis();
        }
        else {
            Log.println(5, TaskUtils.buildTag("MediaAnalysisTriggerWorker"), "doWork, switch to main thread to trigger background media analysis");

            Object triggerLock = new Object();
            BooleanRef triggerResultRef = new BooleanRef();
            // This starts as false, so a wake-up with no result stored counts as a failed trigger.
            triggerResultRef.element = Boolean.FALSE;

            // The post happens while this thread holds triggerLock, so a runnable that
            // synchronizes on the same lock to notify cannot reach its notify until wait() has
            // released the monitor.
            synchronized (triggerLock) {
                application.handler.post(new MainThreadRunnable(triggerResultRef, application, triggerLock, 3));
                try {
                    triggerLock.wait();
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
                triggerResult = (Boolean) triggerResultRef.element;
            }
        }

        if (triggerResult) {
            Log.println(5, TaskUtils.buildTag("MediaAnalysisTriggerWorker"), "doWork, background media analysis triggered");
            return new Success(Data.EMPTY);
        }

        Log.println(5, TaskUtils.buildTag("MediaAnalysisTriggerWorker"), "doWork, failed to trigger background media analysis");
        // Failure marks the work as finished and failed rather than asking WorkManager to retry
        // it.
        return new Failure();
    }

    // Rethrows a checked exception unchanged, since doWork() cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Stand-in for Play services' com.google.android.gms.tasks.Tasks (not served by the registry):
 * await blocks until a task completes and gives its result, or throws ExecutionException with its
 * failure. Like the original it must not be called on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        task.waitForCompletion();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}

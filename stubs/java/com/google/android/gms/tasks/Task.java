/*
 * Stand-in for Play services' com.google.android.gms.tasks.Task (not served by the registry): the
 * result of an asynchronous Play-services or ML Kit call. The stand-ins complete it once, with a
 * result or an exception; listeners added before or after that are called once, on the executor
 * given (at once on the completing thread when none is given). Failure listeners are the app's
 * app.listeners.FailureListener.
 */
package com.google.android.gms.tasks;

import app.listeners.FailureListener;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final ArrayList<Runnable> pending = new ArrayList<>();

    /** A task the stand-ins complete later with setResult or setException. */
    public Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public void setResult(TResult value) {
        complete(value, null);
    }

    public void setException(Exception e) {
        complete(null, e);
    }

    private void complete(TResult value, Exception e) {
        ArrayList<Runnable> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            listeners = new ArrayList<>(pending);
            pending.clear();
            notifyAll();
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /** Waits until the task is complete (used by Tasks.await). */
    synchronized void waitForCompletion() throws InterruptedException {
        while (!complete) {
            wait();
        }
    }

    /**
     * Without an executor (here and in addOnFailureListener(listener)) the listener runs on the
     * completing thread, or at once on this one if the task is done; Play services runs it on the
     * main thread.
     */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(null, listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return whenComplete(executor, () -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(FailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, FailureListener listener) {
        return whenComplete(executor, () -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    private Task<TResult> whenComplete(Executor executor, Runnable action) {
        Runnable run = executor == null ? action : () -> executor.execute(action);
        synchronized (this) {
            if (!complete) {
                pending.add(run);
                return this;
            }
        }
        run.run();
        return this;
    }

    /** Thrown by getResult of a task that failed, with the failure as its cause. */
    public static final class RuntimeExecutionException extends RuntimeException {
        public RuntimeExecutionException(Throwable cause) {
            super(cause);
        }
    }
}

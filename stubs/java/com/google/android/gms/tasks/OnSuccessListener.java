/*
 * Stand-in for Play services' com.google.android.gms.tasks.OnSuccessListener (not served by the
 * registry): called with the result of a Task that succeeded. (Failures go to the app's
 * app.listeners.FailureListener, Play services' OnFailureListener under the name the app uses.)
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

/*
 * Keeps the application's view of its activities current from Android lifecycle callbacks. Resume
 * and pause add and remove the activity in app.observers, and start and stop do the same in
 * app.callbacks. Each real change to either set publishes the new set size as a property. The
 * first started activity runs app.appLifecycle at once and the last stopped one cancels it, while
 * ApplicationJob re-posts that runnable each minute as long as some activity is started. Destroy
 * clears app.currentActivity only when it refers to the destroyed activity.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import app.protobuf.Preconditions;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.event.AppPrefs;
import app.task.ScheduledRunnable;
import app.util.AppInstanceHelper;

import com.taltato.gallery.GalleryApplication;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final GalleryApplication application;

    public ActivityTracker(GalleryApplication application) {
        this.application = application;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Preconditions.checkParameterIsNotNull(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Preconditions.checkParameterIsNotNull(activity, "activity");
        GalleryApplication app = this.application;
        // Identity check: destroying some other activity leaves the recorded current activity in
        // place.
        if (app.currentActivity == activity) {
           String logTag = LogConfig.TAG;
           AppInstanceHelper.ensureStatusInitialized();
           Log.println(5, TaskUtils.galleryTag("Application"), "onActivityDestroyed, last focused activity has been destroyed");
           app.currentActivity = null;
        }

    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Preconditions.checkParameterIsNotNull(activity, "activity");
        GalleryApplication app = this.application;
        // remove returns false for an activity that was never recorded, so the count property is
        // republished only on a real change.
        if (app.observers.remove(activity)) {
           AppPrefs event = GalleryApplication.componentSelectedInChooserEvent;
           app.setProperty(GalleryApplication.resumedActivityCountProperty, app.observers.size());
        }

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Preconditions.checkParameterIsNotNull(activity, "activity");
        GalleryApplication app = this.application;
        // add returns false for an activity already present, so a repeated resume does not
        // republish an unchanged count.
        if (app.observers.add(activity)) {
           AppPrefs event = GalleryApplication.componentSelectedInChooserEvent;
           app.setProperty(GalleryApplication.resumedActivityCountProperty, app.observers.size());
        }

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Preconditions.checkParameterIsNotNull(activity, "activity");
        Preconditions.checkParameterIsNotNull(outState, "outState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Preconditions.checkParameterIsNotNull(activity, "activity");
        GalleryApplication app = this.application;
        if (app.callbacks.add(activity)) {
           // Size 1 right after a successful add means the set went from empty to one, the moment
           // the app's first activity starts.
           if (app.callbacks.size() == 1) {
              ScheduledRunnable lifecycle = app.appLifecycle;
              if (lifecycle != null) {
                 lifecycle.runImmediately();
              }
           }

           AppPrefs event = GalleryApplication.componentSelectedInChooserEvent;
           app.setProperty(GalleryApplication.startedActivityCountProperty, app.callbacks.size());
        }

    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Preconditions.checkParameterIsNotNull(activity, "activity");
        GalleryApplication app = this.application;
        if (app.callbacks.remove(activity)) {
           // Empty after removal means no activity remains started, so app.appLifecycle is
           // cancelled until the next first start runs it again.
           if (app.callbacks.isEmpty()) {
              ScheduledRunnable lifecycle = app.appLifecycle;
              if (lifecycle != null) {
                 lifecycle.cancel();
              }
           }

           AppPrefs event = GalleryApplication.componentSelectedInChooserEvent;
           app.setProperty(GalleryApplication.startedActivityCountProperty, app.callbacks.size());
        }

    }
}

/*
 * Called when a media transition ends, with a view, the final Drawable and a Boolean that is true
 * when the transition was cancelled. Both modes log the outcome, cancel the grid fragment's
 * pending tasks and then pass the drawable and the flag on to the stored callback. On completion,
 * mode 0 also resets the scheduled cancel, clears transitionMediaKey and posts the deferred
 * update, while the other modes only clear the key. A cancelled transition leaves
 * transitionMediaKey as it was in both modes.
 */
package com.taltato.gallery.fragment;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.entry.callbacks.MediaActionDispatcher;
import app.collection.TaskUtils;
import app.media2.MediaKey;
import app.util.StringFormatter;
import app.task.ScheduledRunnable;

/**
 * Completion callback of a media transition, started from the grid (mode 0) or to the grid (other modes).
 */
public final class MediaTransitionCallback implements kotlin.jvm.functions.Function3 {
    public final int mode;
    public final MediaGridFragment fragment;
    /**
     * Optional in mode 0, where null skips forwarding; in other modes it must be a
     * MediaActionDispatcher, because it is cast and invoked with no check.
     */
    public final kotlin.jvm.functions.Function2 callback;
    public final MediaKey key;

    public MediaTransitionCallback(final MediaGridFragment fragment, final kotlin.jvm.functions.Function2 callback, final MediaKey key, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final Object invoke(final Object view, final Object drawableArg, final Object cancelledArg) {
        final kotlin.Unit unit = kotlin.Unit.INSTANCE;
        final kotlin.jvm.functions.Function2 callback = this.callback;
        String message = "null";
        final MediaKey key = this.key;
        final MediaGridFragment fragment = this.fragment;
        final Drawable drawable = (Drawable) drawableArg;
        // The flag is unboxed below, so a null value would throw a NullPointerException; callers
        // must always pass a Boolean.
        final Boolean cancelled = (Boolean) cancelledArg;
        switch (this.mode) {
            case 0: {
                final boolean isCancelled = cancelled;
                if (!isCancelled) {
                    final String galleryTag = TaskUtils.galleryTag(fragment.getLogTag());
                    final String text = StringFormatter.append("startMediaTransitionFrom, complete transitioning of media ", key);
                    if (text != null) {
                        final String str = text.toString();
                        if (str != null) {
                            message = str;
                        }
                    }
                    Log.println(3, galleryTag, message);
                    // The scheduled cancel is reset and transitionMediaKey cleared before the
                    // deferred update is posted, so when that update runs no transition key is
                    // recorded.
                    fragment.scheduleTransitionCancel(0L);
                    fragment.transitionMediaKey = null;
                    ScheduledRunnable.tryPostNow(fragment.deferredUpdate);
                } else {
                    final String galleryTag = TaskUtils.galleryTag(fragment.getLogTag());
                    final String text = StringFormatter.concat("startMediaTransitionFrom, transitioning of media ", key,
                            " has been cancelled");
                    if (text != null) {
                        final String str = text.toString();
                        if (str != null) {
                            message = str;
                        }
                    }
                    // Priority 5 is Log.WARN; a cancelled transition leaves the key and the
                    // deferred update untouched.
                    Log.println(5, galleryTag, message);
                }
                // Pending tasks are cancelled on both outcomes, and always before the callback
                // runs.
                fragment.cancelPendingTasks();
                if (callback != null) {
                    callback.invoke(drawable, cancelled);
                }
                return unit;
            }
            default: {
                final boolean isCancelled = cancelled;
                if (!isCancelled) {
                    final String galleryTag = TaskUtils.galleryTag(fragment.getLogTag());
                    final String text = StringFormatter.append("startMediaTransitionTo, complete transitioning of media ", key);
                    if (text != null) {
                        final String str = text.toString();
                        if (str != null) {
                            message = str;
                        }
                    }
                    Log.println(3, galleryTag, message);
                    // Unlike mode 0, this mode schedules no cancel and posts no deferred update.
                    fragment.transitionMediaKey = null;
                } else {
                    final String galleryTag = TaskUtils.galleryTag(fragment.getLogTag());
                    final String text = StringFormatter.concat("startMediaTransitionTo, transitioning of media ", key,
                            " has been cancelled");
                    if (text != null) {
                        final String str = text.toString();
                        if (str != null) {
                            message = str;
                        }
                    }
                    Log.println(5, galleryTag, message);
                }
                fragment.cancelPendingTasks();
                ((MediaActionDispatcher) callback).invoke(drawable, cancelled);
                return unit;
            }
        }
    }
}

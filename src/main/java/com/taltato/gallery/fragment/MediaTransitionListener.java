/*
 * Handles the end of a media transition into the filmstrip. It logs whether the transition for the
 * given media completed or was cancelled, and clears the shared transition reference on
 * cancellation. It then cancels the fragment's pending tasks and passes the drawable and the
 * cancelled flag on to the filmstrip callback.
 */
package com.taltato.gallery.fragment;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.property.PropertyKey;
import app.util.StringFormatter;

import com.taltato.gallery.view.MediaTransitionView;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class MediaTransitionListener implements Function3 {
    public final CommonFilmstripFragment fragment;
    /**
     * Shared with the code that started the transition. It is set to null here only on
     * cancellation; a completed transition leaves it as it is.
     */
    public final Ref.ObjectRef transitionHolder;
    public final FilmstripTransitionCallback callback;
    public final MediaInfo2 media;

    public MediaTransitionListener(CommonFilmstripFragment commonFilmstripFragment, Ref.ObjectRef objectRef, FilmstripTransitionCallback filmstripTransitionCallback, MediaInfo2 mediaInfo2) {
        this.fragment = commonFilmstripFragment;
        this.transitionHolder = objectRef;
        this.callback = filmstripTransitionCallback;
        this.media = mediaInfo2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        MediaTransitionView mediaTransitionView = (MediaTransitionView) obj;
        Drawable drawable = (Drawable) obj2;
        Boolean cancelled = (Boolean) obj3;
        // Unboxing throws on a null flag, so the third argument must always be supplied.
        boolean booleanValue = cancelled;
        PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
        Intrinsics.checkNotNullParameter(mediaTransitionView, "<unused var>");
        Intrinsics.checkNotNullParameter(drawable, "drawable");
        Fragment commonFilmstripFragment = this.fragment;
        MediaInfo2 mediaInfo2 = this.media;
        String text = "null";
        // Completion is logged at debug priority (3), cancellation at warning priority (5).
        if (!booleanValue) {
            String str = LogConfig.TAG;
            String tag = TaskUtils.getLogTag(commonFilmstripFragment.getLogName());
            String message = StringFormatter.concat("startMediaTransition, complete transitioning of media ", mediaInfo2.getKey());
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    text = messageText;
                }
            }
            Log.println(3, tag, text);
        } else {
            String str2 = LogConfig.TAG;
            String tag = TaskUtils.getLogTag(commonFilmstripFragment.getLogName());
            String message = StringFormatter.concat("startMediaTransition, transitioning of media ", mediaInfo2.getKey(), " has been cancelled");
            if (message != null) {
                String messageText = message.toString();
                if (messageText != null) {
                    text = messageText;
                }
            }
            Log.println(5, tag, text);
            this.transitionHolder.element = null;
        }
        // Runs on both outcomes, and always before the callback is invoked.
        commonFilmstripFragment.cancelPendingTasks();
        // The original boxed flag is forwarded, so the callback gets the same value that decided
        // which log branch ran.
        this.callback.invoke(drawable, cancelled);
        return Unit.INSTANCE;
    }
}

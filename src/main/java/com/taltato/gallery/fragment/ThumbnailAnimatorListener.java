/*
 * Tracks one filmstrip item's reset animation and removes it from the fragment's pending-animator
 * map when it ends. Only the end callback acts; the start, repeat and cancel callbacks just check
 * their argument.
 */
package com.taltato.gallery.fragment;

import android.animation.Animator;
import android.util.Log;

import java.util.HashMap;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.protobuf.Preconditions;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;

public final class ThumbnailAnimatorListener implements Animator.AnimatorListener {
    public final CommonFilmstripFragment fragment;

    public final FilmstripMediaInfoItemViewHolder key;

    public ThumbnailAnimatorListener(CommonFilmstripFragment fragment, FilmstripMediaInfoItemViewHolder key) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Cancelling a framework Animator also calls onAnimationEnd, and the map entry is removed
        // there.
        Preconditions.checkNotNullParameter(animator, "animation");
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        Preconditions.checkNotNullParameter(animator, "animation");
        String tag = LogConfig.TAG;
        String logTag = fragment.getLogTag();
        boolean isDebugEnabled = LogConfig.debugEnabled;
        if (isDebugEnabled) {
            Log.println(2, TaskUtils.galleryTag(logTag), "resetMediaTranslationAnsScaling, complete");
        }
        HashMap animators = fragment.pendingAnimators;
        // The two-argument remove drops the entry only while the key still maps to this animator,
        // so a newer animator stored for the same holder is kept.
        animators.remove(key, animator);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        Preconditions.checkNotNullParameter(animator, "animation");
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        Preconditions.checkNotNullParameter(animator, "animation");
    }
}

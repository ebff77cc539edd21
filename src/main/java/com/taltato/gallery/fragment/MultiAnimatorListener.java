/*
 * Implements Animator.AnimatorListener for three kinds of target, with classId deciding how target
 * is cast and used. Only onAnimationEnd does work; start, repeat and cancel just check that the
 * animation is non-null. On end, classId 0 finishes a CommonFilmstripFragment's thumbnail scroll,
 * 1 finishes a MediaView's display-bounds animation, and any other value calls a Function1 with
 * Unit. The first two compare the ending animator with the one stored on the target, so an
 * animator that has been replaced does nothing when it ends.
 */
package com.taltato.gallery.fragment;

import android.animation.Animator;
import android.util.Log;
import android.view.ViewGroup;

import com.taltato.gallery.view.MediaView;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.PhotoView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MultiAnimatorListener implements Animator.AnimatorListener {
    public final int classId;
    /**
     * Held as Object and cast in onAnimationEnd by classId: CommonFilmstripFragment for 0,
     * MediaView for 1, Function1 for the rest; a mismatched pair throws ClassCastException only
     * when the animation ends.
     */
    public final Object target;

    public MultiAnimatorListener(int i, Object obj) {
        this.classId = i;
        this.target = obj;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animation) {
        switch (this.classId) {
            case 0:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
            case 1:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
            default:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation) {
        Object obj = this.target;
        switch (this.classId) {
            case 0:
                Intrinsics.checkNotNullParameter(animation, "animation");
                CommonFilmstripFragment commonFilmstripFragment = (CommonFilmstripFragment) obj;
                // Identity check: only the animator still stored as thumbnailScrollAnimator
                // completes the scroll, and the field is cleared before the bar is recentred and
                // its fade-in scheduled.
                if (commonFilmstripFragment.thumbnailScrollAnimator == animation) {
                    String str = LogConfig.TAG;
                    String str2 = commonFilmstripFragment.getLogTag();
                    // Logged at priority 2 (Log.VERBOSE) and only when debug logging is on.
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag(str2), "adjustThumbnailBarCurrentItem, complete smooth scrolling");
                    }
                    commonFilmstripFragment.thumbnailScrollAnimator = null;
                    commonFilmstripFragment.scrollThumbnailBarToCenter();
                    commonFilmstripFragment.scheduleThumbnailBarFadeIn();
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(animation, "animation");
                MediaView mediaView = (MediaView) obj;
                // Matched with equals; the presenter gets original content preferred only when it
                // is a PhotoView, and displayBoundsAnimator is cleared in both cases.
                if (animation.equals(mediaView.displayBoundsAnimator)) {
                    int left = mediaView.mediaDisplayBounds.left;
                    ViewGroup view = mediaView.mediaPresenter;
                    PhotoView photoView = null;
                    if (view instanceof PhotoView) {
                        photoView = (PhotoView) view;
                    }
                    if (photoView != null) {
                        photoView.setOriginalContentPreferred(true);
                    }
                    mediaView.displayBoundsAnimator = null;
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(animation, "animation");
                Function1 consumer = (Function1) obj;
                Unit unit = Unit.INSTANCE;
                // Any other classId hands Unit to the stored consumer each time an animation ends,
                // which on Android includes ends reached through cancel.
                consumer.invoke(unit);
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animation) {
        switch (this.classId) {
            case 0:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
            case 1:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
            default:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animation) {
        switch (this.classId) {
            case 0:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
            case 1:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
            default:
                Intrinsics.checkNotNullParameter(animation, "animation");
                return;
        }
    }
}

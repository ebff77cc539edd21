/*
 * Corrects the thumbnail bar's horizontal scroll so a given thumbnail view's center lands on a
 * target x coordinate, then schedules the bar's fade-in. It is built with the fragment, the view,
 * the RecyclerView and two integers, and reads the view's position only when run. A scrolling
 * failure is logged together with the bar's state and rethrown.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.View;

import app.util.StringFormatter;
import androidx.recyclerview.widget.RecyclerView;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.ViewUtilsKt;
import app.util.MathUtil;

import com.taltato.gallery.lifecycle.CommonFilmstripViewModel;
import com.taltato.gallery.lifecycle.FilmstripViewModel;

public final class ThumbnailBarScrollRunnable implements Runnable {
    public final CommonFilmstripFragment fragment;
    /**
     * Used as the target x coordinate for the view's center, not as an adapter index. scrollDx
     * appears only in log messages, where it is labelled position.
     */
    public final int itemPosition;
    public final int scrollDx;
    public final RecyclerView thumbnailRecyclerView;
    public final View thumbnailBar;

    public ThumbnailBarScrollRunnable(CommonFilmstripFragment fragment, View view, int i, RecyclerView recyclerView, int i2) {
        this.fragment = fragment;
        this.thumbnailBar = view;
        this.itemPosition = i;
        this.thumbnailRecyclerView = recyclerView;
        this.scrollDx = i2;
    }

    @Override
    public final void run() {
        View view = this.thumbnailBar;
        int i = this.itemPosition;
        RecyclerView recyclerView = this.thumbnailRecyclerView;
        CommonFilmstripFragment commonFilmstripFragment = this.fragment;

        // Nothing happens while a thumbnail scroll animation is running or after the fragment's
        // thumbnail bar is gone, and in those cases the fade-in is not scheduled either.
        if (commonFilmstripFragment.thumbnailScrollAnimator != null || commonFilmstripFragment.thumbnailBar == null) {
            return;
        }
        // Example: a center of 540.4 rounds to 540, and with a target of 500 the bar scrolls by 40
        // px. An exact match gives 0, which skips the scroll but still schedules the fade-in.
        int round = MathUtil.round(ViewUtilsKt.centerX(view)) - i;
        if (round != 0) {
            String defaultTag = LogConfig.TAG;
            String fragmentTag = commonFilmstripFragment.getLogTag();
            int i2 = this.scrollDx;
            if (LogConfig.debugEnabled) {
                String logTag = TaskUtils.galleryTag(fragmentTag);
                String d = StringFormatter.concatPair(i2, round, "adjustThumbnailBarCurrentItem, position: ", ", dx: ");
                Log.println(2, logTag, d != null ? d : "null");
            }
            // On any failure, the error log records the position, dx, the view model's media count
            // and the adapter's item count (null when missing). The error is then rethrown wrapped
            // in RuntimeException, so the fade-in is not scheduled.
            try {
                recyclerView.scrollBy(round, 0);
            } catch (Throwable ex) {
                StringBuilder sb = new StringBuilder();
                sb.append("adjustThumbnailBarCurrentItem, error occurred while scrolling thumbnail bar");
                sb.append(", position: " + i2);
                sb.append(", dx: " + round);
                FilmstripViewModel viewModel = (CommonFilmstripViewModel) commonFilmstripFragment.viewModel;
                sb.append(", media count: " + (viewModel != null ? (Integer) viewModel.getProperty(FilmstripViewModel.mediaCount) : null));
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                sb.append(", adapter item count: " + (adapter != null ? Integer.valueOf(adapter.getItemCount()) : null));
                String logTag = TaskUtils.galleryTag(commonFilmstripFragment.getLogTag());

                String str = sb.toString();
                if (str == null) {
                    str = "null";
                }
                Log.println(6, logTag, str);
                throw new RuntimeException("Error occurred while scrolling thumbnail bar.", ex);
            }
        }
        commonFilmstripFragment.scheduleThumbnailBarFadeIn();
    }
}

/*
 * Turns a horizontal fling on a filmstrip ViewPager2 into a smooth page change. onFling rejects
 * the gesture when paging is off, when vertical speed is larger, when the current item's details
 * are flinging, or when it starts on that item's enabled seek bar. It then picks a target position
 * from the visible pages, or from the current item and layout direction. That target is checked
 * against the view model's media count before scrolling there with a velocity-based duration. The
 * method returns false on every path, including after starting the scroll.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.taltato.gallery.lifecycle.FilmstripViewModel;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaViewPagerUtils;
import app.media2.MediaInfo2;
import app.property.PropertyKey;

import kotlin.jvm.internal.Intrinsics;

public final class FilmstripFlingListener extends GestureDetector.SimpleOnGestureListener {
    public final FilmstripFragment filmstripFragment;
    public final FilmstripViewModel filmstripViewModel;
    public final ViewPager2 pager;

    public FilmstripFlingListener(
            ViewPager2 viewPager2, FilmstripFragment filmstripFragment, FilmstripViewModel filmstripViewModel) {
        this.pager = viewPager2;
        this.filmstripFragment = filmstripFragment;
        this.filmstripViewModel = filmstripViewModel;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener,
              // android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        BindingHolder viewHolderOrNull;
        MediaInfo2 mediaInfo2;
        FilmstripFragment filmstripFragment = this.filmstripFragment;
        Intrinsics.checkNotNullParameter(motionEvent2, "e2");
        ViewPager2 viewPager2 = this.pager;
        // Skipped unless the pager takes user input and the fling is at least as horizontal as vertical,
        // i.e. |vx| >= |vy|.
        if (!viewPager2.isUserInputEnabled() || Math.abs(f) < Math.abs(f2)) {
            return false;
        }
        PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
        // The current item's holder is found by matching currentMediaInfo; without a view model or
        // current media info the holder checks are skipped.
        FilmstripViewModel filmstripViewModel = (FilmstripViewModel) filmstripFragment.viewModel;
        if (filmstripViewModel != null
                && (mediaInfo2 = (MediaInfo2) filmstripViewModel.getProperty(FilmstripViewModel.currentMediaInfo)) != null) {
            viewHolderOrNull =
                    FilmstripFragment.getViewHolderOrNull(
                            filmstripFragment,
                            new KeyEqualityPredicate(mediaInfo2, 0),
                            FilmstripMediaInfoItemViewHolder.class);
        } else {
            viewHolderOrNull = null;
        }
        FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder =
                (FilmstripMediaInfoItemViewHolder) viewHolderOrNull;
        if (filmstripMediaInfoItemViewHolder != null) {
            // A holder whose details are already flinging keeps the gesture for itself.
            if (filmstripMediaInfoItemViewHolder.detailsFlinging) {
                return false;
            }
            // The down event may be null, so the move event's position stands in for the start
            // point.
            if (motionEvent == null) {
                motionEvent = motionEvent2;
            }
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // A fling that starts on the enabled seek bar is not a page change
            View view = filmstripMediaInfoItemViewHolder.seekBar;
            if (view != null && view.isEnabled()) {
                // The location array is created once per holder and reused; getLocationInWindow
                // fills it with the seek bar's x and y for the bounds test, with inclusive edges.
                int[] iArr = filmstripMediaInfoItemViewHolder.mediaViewLocation;
                if (iArr == null) {
                    iArr = new int[2];
                    filmstripMediaInfoItemViewHolder.mediaViewLocation = iArr;
                }
                view.getLocationInWindow(iArr);
                int i = iArr[0];
                if (x >= i && x <= view.getWidth() + i) {
                    int i2 = iArr[1];
                    if (y >= i2 && y <= view.getHeight() + i2) {
                        return false;
                    }
                }
            }
        }
        int currentItem = viewPager2.getCurrentItem();
        int targetItem = -1;
        RecyclerView.ViewHolder viewHolder = null;
        // For a non-negative vx with several pages visible, the child whose right edge lies past
        // the left padding and is smallest wins, i.e. the leftmost partly visible page. For
        // example, right edges 50, 400 and 750 with padding 0 pick the first. With one page
        // visible, layout direction 0 (LTR) targets currentItem - 1 and RTL currentItem + 1.
        if (f >= 0.0f) {
            if (MediaViewPagerUtils.countVisibleItems(viewPager2) > 1) {
                RecyclerView recyclerView = MediaViewPagerUtils.getRecyclerView(viewPager2);
                int paddingLeft = recyclerView.getPaddingLeft();
                int childCount = recyclerView.getChildCount();
                for (int i3 = 0; i3 < childCount; i3++) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i3));
                    if (childViewHolder != null) {
                        View view2 = childViewHolder.itemView;
                        int right = view2.getRight();
                        if (right > paddingLeft
                                && (viewHolder == null
                                        || right < viewHolder.itemView.getRight())) {
                            viewHolder = childViewHolder;
                        }
                    }
                }
                if (viewHolder != null) {
                    targetItem = viewHolder.getLayoutPosition();
                }
            } else if (viewPager2.getLayoutDirection() == 0) {
                targetItem = currentItem - 1;
            } else {
                targetItem = currentItem + 1;
            }
        } else if (MediaViewPagerUtils.countVisibleItems(viewPager2) > 1) {
            RecyclerView recyclerView2 = MediaViewPagerUtils.getRecyclerView(viewPager2);
            // Inner right edge of the list, width minus right padding, e.g. 1080 - 24 = 1056.
            int paddingRight = recyclerView2.getWidth() - recyclerView2.getPaddingRight();
            int childCount2 = recyclerView2.getChildCount();
            for (int i4 = 0; i4 < childCount2; i4++) {
                RecyclerView.ViewHolder childViewHolder2 = recyclerView2.getChildViewHolder(recyclerView2.getChildAt(i4));
                if (childViewHolder2 != null) {
                    View view3 = childViewHolder2.itemView;
                    int left = view3.getLeft();
                    if (left < paddingRight
                            && (viewHolder == null || left > viewHolder.itemView.getLeft())) {
                        viewHolder = childViewHolder2;
                    }
                }
            }
            if (viewHolder != null) {
                targetItem = viewHolder.getLayoutPosition();
            }
        } else if (viewPager2.getLayoutDirection() == 0) {
            targetItem = currentItem + 1;
        } else {
            targetItem = currentItem - 1;
        }
        // -1 remains when no child qualified; targets below 0 or at or past mediaCount are
        // dropped. For example, currentItem 0 with vx 500 in LTR and one page visible gives -1 and
        // returns false.
        if (targetItem < 0) {
            return false;
        }
        FilmstripViewModel filmstripViewModel2 = this.filmstripViewModel;
        PropertyKey propertyKey2 = FilmstripViewModel.mediaCount;
        if (targetItem >= ((Number) filmstripViewModel2.getProperty(propertyKey2)).intValue()) {
            return false;
        }
        String str = LogConfig.TAG;
        String galleryTag = TaskUtils.galleryTag(filmstripFragment.getLogTag());
        StringBuilder sb = new StringBuilder();
        sb.append("onFling, vx: ");
        sb.append(f);
        sb.append(", scroll from position ");
        sb.append(currentItem);
        sb.append(" to position ");
        sb.append(targetItem);
        String sb2 = sb.toString();
        // Logged at priority 5 (Log.WARN) for every accepted fling, with no debug-flag check.
        Log.println(5, galleryTag, (sb2 != null ? sb2.toString() : "null"));
        try {
            PropertyKey propertyKey3 = FilmstripFragment.areControlsVisible;
            // Duration comes from the horizontal velocity f; any Throwable from the scroll is
            // logged and swallowed, so onFling does not throw from here.
            MediaViewPagerUtils.setCurrentItemSmooth(
                    viewPager2,
                    targetItem,
                    FilmstripScrollDuration.durationForVelocity(f),
                    FilmstripFragment.strongDecelerateInterpolator);
            return false;
        } catch (Throwable th) {
            String str2 = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag(filmstripFragment.getLogTag()),
                    "onFling, error occurred while setting current item to view pager", th);
            return false;
        }
    }
}

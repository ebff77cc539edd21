/*
 * A ViewPager2 page-change callback whose behaviour depends on kind. Kind 0 drives the entry
 * activity's three top-level pages. Kinds 1 and 2 forward selection and scroll-state changes to
 * filmstrip fragments. Kind 3 shifts each visible page by a margin while scrolling. host holds the
 * object each kind casts to. pager holds the ViewPager2 for kinds 0 to 2, and for kind 3 it holds
 * a PageTransformer that must be a MarginTransformer. Kind 0 ties a 5000 ms timer to scrolling:
 * starting a drag posts it, each pixel change reschedules it, and any other scroll state cancels
 * it.
 */
package app.entry.callbacks;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.dispatch.GalleryActionRunnable;
import app.task.ScheduledRunnable;
import app.protobuf.Preconditions;
import app.core.UnexpectedFragmentException;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.PhotoBookFilmstripFragment;
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback;
import androidx.viewpager2.widget.ViewPager2.PageTransformer;
import transform.MarginTransformer;

import java.util.Locale;

public final class PageChangeListener extends OnPageChangeCallback {
    public final int kind;
    public final Object host;
    /**
     * Left null by the layout-manager constructor and assigned from outside; while it is null,
     * kind 3 does nothing on scroll.
     */
    public Object pager;

    /**
     * Kind 3 only: host is the pager's LinearLayoutManager, and its children are the pages that
     * get translated.
     */
    public PageChangeListener(androidx.recyclerview.widget.LinearLayoutManager host) {
        this.kind = 3;
        this.host = host;
    }

    public PageChangeListener(Object host, ViewPager2 mediaViewPager, int kind) {
        this.kind = kind;
        this.host = host;
        this.pager = mediaViewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (this.kind) {
            case 0:
                EntryActivity entryActivity = (EntryActivity) this.host;
                // Only a change in pixel offset reschedules the timer, so repeated callbacks at
                // the same offset leave it alone.
                if (entryActivity.pendingValue != positionOffsetPixels) {
                    entryActivity.pendingValue = positionOffsetPixels;
                    ScheduledRunnable entryTimer = entryActivity.entryTimer;
                    if (entryTimer != null) {
                        entryTimer.schedule(5000L);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                FilmstripFragment filmstripFragment = (FilmstripFragment) this.host;
                if (filmstripFragment.mediaScrollState != positionOffsetPixels) {
                    filmstripFragment.mediaScrollState = positionOffsetPixels;
                    ScheduledRunnable mediaScrollTimeoutTask = filmstripFragment.mediaScrollTimeoutTask;
                    if (mediaScrollTimeoutTask != null) {
                        mediaScrollTimeoutTask.schedule(5000L);
                    }
                }
                // While dragging (scroll state 1), the latest pixel offset is stored. Afterwards,
                // the first positive offset is compared with that stored value, the difference is
                // passed on as the scroll direction, and the stored value is reset. For example, a
                // last drag offset of 120 and a settling offset of 300 pass 180. A stored value of
                // 0 passes nothing.
                ViewPager2 viewPager2 = filmstripFragment.mediaViewPager;
                if (viewPager2 == null || viewPager2.getScrollState() != 1) {
                    int i = filmstripFragment.mediaScrollDirection;
                    if (i > 0 && positionOffsetPixels > 0) {
                        filmstripFragment.setLastMediaViewPagerScrollDirection(positionOffsetPixels - i);
                        filmstripFragment.mediaScrollDirection = 0;
                        return;
                    }
                    return;
                }
                filmstripFragment.mediaScrollDirection = positionOffsetPixels;
                return;
            case 2:
            default:
                return;
            case 3:
                PageTransformer adapter = (PageTransformer) this.pager;
                if (adapter != null) {
                    // Each child's offset is its adapter position minus the current position minus
                    // the fraction scrolled. For example, at position 3 with offset 0.25, the
                    // child at 4 gets 0.75, and with a margin of 40 px it moves 30 px.
                    float f = -positionOffset;
                    int i2 = 0;
                    while (true) {
                        androidx.recyclerview.widget.LinearLayoutManager hostLayoutManager = (androidx.recyclerview.widget.LinearLayoutManager) this.host;
                        if (i2 < hostLayoutManager.getChildCount()) {
                            View v = hostLayoutManager.getChildAt(i2);
                            if (v == null) {
                                Locale locale = Locale.US;
                                // A null child would make the offsets meaningless, so the whole
                                // pass aborts rather than skipping it.
                                throw new IllegalStateException("LayoutManager returned a null child at pos " + i2 + "/" + hostLayoutManager.getChildCount() + " while transforming pages");
                            }
                            float offset = hostLayoutManager.getPosition(v) - position + f;
                            MarginTransformer transformer = (MarginTransformer) adapter;
                            ViewParent vp = v.getParent();
                            ViewParent vpp = vp.getParent();
                            // Pages are expected to be children of the ViewPager2's inner
                            // RecyclerView; any other parent chain throws.
                            if (!(vp instanceof RecyclerView) || !(vpp instanceof ViewPager2)) {
                                throw new IllegalStateException("Expected the page view to be managed by a ViewPager2 instance.");
                            }
                            ViewPager2 viewPager22 = (ViewPager2) vpp;
                            float transformOffset = transformer.marginPx * offset;
                            // Orientation 0 is horizontal; in right-to-left layouts the shift is
                            // negated so pages move toward the correct side.
                            if (viewPager22.getOrientation() == 0) {
                                boolean isRtl = viewPager22.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                                float translationX = isRtl ? -transformOffset : transformOffset;
                                v.setTranslationX(translationX);
                            } else {
                                v.setTranslationY(transformOffset);
                            }
                            i2++;
                        } else {
                            return;
                        }
                    }
                } else {
                    return;
                }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        Object obj = this.host;
        switch (this.kind) {
            case 0:
                EntryActivity activity = (EntryActivity) obj;
                String logTag = activity.getLogTag();
                if (LogConfig.debugEnabled) {
                    String TAG = TaskUtils.galleryTag(logTag);
                    String message = app.util.StringFormatter.prefixed(position, "onEntryFragmentsPageSelected, position: ");
                    String asString;
                    if (message == null || (asString = message.toString()) == null) {
                        asString = "null";
                    }
                    Log.println(2, TAG, asString);
                }
                // Clearing the stored offset makes the next nonzero scroll offset count as a
                // change and reschedule the timer.
                activity.pendingValue = 0;
                // Only positions 0 to 2 are valid, so the pager must expose exactly these three
                // pages; any other position throws UnexpectedFragmentException.
                if (position == 0) {
                    activity.enterViewMode(ViewMode.ENTRY_MEDIA_GRID, true);
                } else if (position == 1) {
                    activity.enterViewMode(ViewMode.MEDIA_SET_GRID, true);
                } else if (position == 2) {
                    activity.enterViewMode(ViewMode.EXPLORE, true);
                } else {
                    throw new UnexpectedFragmentException();
                }
                activity.updateToolbar(true);
                activity.updateFooterBar(false);
                return;
            case 1:
                ((FilmstripFragment) obj).onMediaViewPagerPageSelected((ViewPager2) this.pager, position);
                return;
            case 2:
                ((PhotoBookFilmstripFragment) obj).onMediaViewPagerPageSelected((ViewPager2) this.pager, position);
                return;
            default:
                return;
        }
    }

    private final void onSettleBegin(int i) {
    }

    private final void onSettleEnd(int i) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        Object obj = this.host;
        switch (this.kind) {
            case 0:
                EntryActivity activity = (EntryActivity) obj;
                String logTag = activity.getLogTag();
                if (LogConfig.debugEnabled) {
                    String TAG = TaskUtils.galleryTag(logTag);
                    String message = app.util.StringFormatter.prefixed(state, "onPageScrollStateChanged, state: ");
                    String asString;
                    if (message == null || (asString = message.toString()) == null) {
                        asString = "null";
                    }
                    Log.println(2, TAG, asString);
                }
                // Any state other than idle (0), including settling, counts as scrolling.
                activity.updateProperty(EntryActivity.isScrollingEntryFragmentsViewPagerProperty, state != 0);
                if (state == 1) {
                    // The timer is created lazily on the first drag, bound to this listener's
                    // pager, and reused afterwards; postIfAbsent avoids stacking a second post.
                    if (activity.entryTimer == null) {
                        activity.entryTimer = new ScheduledRunnable(activity, new GalleryActionRunnable(3, activity, (ViewPager2) this.pager));
                    }
                    ScheduledRunnable scheduledRunnable = activity.entryTimer;
                    Preconditions.checkNotNull(scheduledRunnable);
                    scheduledRunnable.postIfAbsent(5000L);
                    return;
                }
                // Idle or settling cancels any pending run, if a timer was ever created.
                ScheduledRunnable scheduledRunnable2 = activity.entryTimer;
                if (scheduledRunnable2 != null) {
                    scheduledRunnable2.cancel();
                    return;
                }
                return;
            case 1:
                ((FilmstripFragment) obj).onMediaViewPagerPageScrollStateChanged((ViewPager2) this.pager, state);
                return;
            case 2:
                ((PhotoBookFilmstripFragment) obj).onMediaViewPagerPageScrollStateChanged((ViewPager2) this.pager, state);
                return;
            default:
                return;
        }
    }
}

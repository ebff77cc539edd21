/*
 * Scroll listener shared by two grid fragments, with the constructor index picking the target: 0
 * drives a MediaGridFragment and any other value a MediaSetGridFragment, each cast from the stored
 * MediaFragment. The enum passed in is the view mode the listener belongs to, and scroll-state
 * events are dropped when the fragment's current view mode is a different value. Starting a drag
 * marks the list as user-scrolled, cancels the fragment's two lazily built scheduled tasks and
 * raises its scroll flags. Leaving the drag state posts those tasks again. Non-zero scroll deltas
 * are forwarded to the fragment's own scroll handling.
 */
package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ui.MediaItemProvider;
import app.event.AppPrefs;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;
import app.gallery.filter.ViewMode2;
import app.gallery.filter.ViewMode;

import java.util.ArrayList;

public final class MediaScrollListener extends OnScrollListener {
    /**
     * 0 selects the media grid branch and anything else the media-set grid branch. The index must
     * match the fragment's type, or the casts fail with ClassCastException.
     */
    public final int caseIndex;
    public final MediaFragment fragment;
    /**
     * The view mode this listener was attached for. It is cast to ViewMode2 in the grid branch and
     * to ViewMode in the set branch, so it must be of the matching enum type.
     */
    public final Enum state;

    public MediaScrollListener(MediaFragment mediaFragment, Enum viewMode2, int i) {
        this.caseIndex = i;
        this.fragment = mediaFragment;
        this.state = viewMode2;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        MediaFragment mediaFragment = this.fragment;
        switch (this.caseIndex) {
            case 0:
                PropertyKey propertyKey = MediaGridFragment.viewModeKey;
                MediaGridFragment mediaGridFragment = (MediaGridFragment) mediaFragment;
                // Compared by reference, which for enum constants means the same constant. Events
                // for a listener of another view mode are ignored.
                if (mediaGridFragment.getPropertyValue(propertyKey) != ((ViewMode2) this.state)) {
                    return;
                }
                // RecyclerView scroll states are 0 idle, 1 dragging and 2 settling. Any state
                // except dragging posts the deferred work again, while dragging falls through to
                // cancel it.
                if (i != 1) {
                    // While fast scrolling is active, nothing is posted for the idle or settling
                    // states.
                    if (!((Boolean) mediaGridFragment.getPropertyValue(MediaGridFragment.fastScrollingState)).booleanValue()) {
                        ScheduledRunnable scheduledRunnable = mediaGridFragment.gridState;
                        if (scheduledRunnable == null) {
                            // The task is built once, when first needed, and reused on later state
                            // changes.
                            mediaGridFragment.gridState = new ScheduledRunnable(mediaGridFragment, new MediaGridRunnable(mediaGridFragment, 20));
                        }
                        ScheduledRunnable scheduledRunnable2 = mediaGridFragment.gridState;
                        app.protobuf.Preconditions.d(scheduledRunnable2);
                        scheduledRunnable2.postIfAbsent(-1L);
                        // Only the idle state, with the cancel flag raised during a drag, posts
                        // the second task. Example: a drag (1) sets the flag and cancels both
                        // tasks; settling (2) then posts only gridState; idle (0) posts gridState
                        // and also autoScrollTimer.
                        if (i == 0 && ((Boolean) mediaGridFragment.getPropertyValue(MediaGridFragment.fastScrollCancelState)).booleanValue()) {
                            if (mediaGridFragment.autoScrollTimer == null) {
                                mediaGridFragment.autoScrollTimer = new ScheduledRunnable(mediaGridFragment, new MediaGridRunnable(mediaGridFragment, 21));
                            }
                            ScheduledRunnable scheduledRunnable3 = mediaGridFragment.autoScrollTimer;
                            app.protobuf.Preconditions.d(scheduledRunnable3);
                            scheduledRunnable3.postIfAbsent(-1L);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Drag start: records that the user scrolled and cancels both tasks. Either task
                // may still be null if it was never built.
                mediaGridFragment.userScrolledMediaList = true;
                ScheduledRunnable scheduledRunnable4 = mediaGridFragment.autoScrollTimer;
                if (scheduledRunnable4 != null) {
                    scheduledRunnable4.cancel();
                }
                ScheduledRunnable scheduledRunnable5 = mediaGridFragment.gridState;
                if (scheduledRunnable5 != null) {
                    scheduledRunnable5.cancel();
                }
                PropertyKey propertyKey2 = MediaGridFragment.fastScrollCancelState;
                Boolean bool = Boolean.TRUE;
                // The same TRUE value goes into both flags. The idle branch above reads
                // fastScrollCancelState, and onScrolled reads IS_SCROLL_SUPPRESSED.
                mediaGridFragment.putPropertyValue(propertyKey2, bool);
                mediaGridFragment.putPropertyValue(MediaGridFragment.IS_SCROLL_SUPPRESSED, bool);
                return;
            default:
                PropertyKey propertyKey4 = MediaSetGridFragment.viewModeProperty;
                MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) mediaFragment;
                if (mediaSetGridFragment.getPropertyValue(propertyKey4) != ((ViewMode) this.state)) {
                    return;
                }
                // Mirrors the grid branch without a fast-scroll check: idle or settling always
                // posts completionTask, and idle also posts hintTask when the scrolling flag was
                // raised by a drag.
                if (i != 1) {
                    if (mediaSetGridFragment.completionTask == null) {
                        mediaSetGridFragment.completionTask = new ScheduledRunnable(mediaSetGridFragment, new MediaSetGridTask(mediaSetGridFragment, 6));
                    }
                    ScheduledRunnable scheduledRunnable6 = mediaSetGridFragment.completionTask;
                    app.protobuf.Preconditions.d(scheduledRunnable6);
                    scheduledRunnable6.postIfAbsent(-1L);
                    PropertyKey propertyKey5 = MediaSetGridFragment.scrollingMediaSetListViewProperty;
                    if (i == 0 && ((Boolean) mediaSetGridFragment.getPropertyValue(propertyKey5)).booleanValue()) {
                        if (mediaSetGridFragment.hintTask == null) {
                            mediaSetGridFragment.hintTask = new ScheduledRunnable(new MediaSetGridTask(mediaSetGridFragment, 7));
                        }
                        ScheduledRunnable scheduledRunnable7 = mediaSetGridFragment.hintTask;
                        app.protobuf.Preconditions.d(scheduledRunnable7);
                        scheduledRunnable7.postIfAbsent(-1L);
                        return;
                    }
                    return;
                }
                // Drag start for the set grid: marks user scrolling, cancels both tasks if they
                // exist and raises both scrolling flags.
                mediaSetGridFragment.wasUserScrolled = true;
                ScheduledRunnable scheduledRunnable8 = mediaSetGridFragment.hintTask;
                if (scheduledRunnable8 != null) {
                    scheduledRunnable8.cancel();
                }
                ScheduledRunnable scheduledRunnable9 = mediaSetGridFragment.completionTask;
                if (scheduledRunnable9 != null) {
                    scheduledRunnable9.cancel();
                }
                PropertyKey propertyKey6 = MediaSetGridFragment.scrollingMediaSetListViewProperty;
                Boolean bool2 = Boolean.TRUE;
                mediaSetGridFragment.putPropertyValue(propertyKey6, bool2);
                mediaSetGridFragment.putPropertyValue(MediaSetGridFragment.userScrollingMediaSetListViewProperty, bool2);
                return;
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i1) {
        MediaFragment mediaFragment = this.fragment;
        int caseIndex = this.caseIndex;
        app.protobuf.Preconditions.g(recyclerView, "recyclerView");
        switch (caseIndex) {
            case 0:
                // Calls with both dx and dy at zero carry no movement and are skipped.
                if (i != 0 || i1 != 0) {
                    PropertyKey propertyKey = MediaGridFragment.IS_SCROLL_SUPPRESSED;
                    MediaGridFragment mediaGridFragment = (MediaGridFragment) mediaFragment;
                    boolean booleanValue = ((Boolean) mediaGridFragment.getPropertyValue(propertyKey)).booleanValue();
                    // The suppression flag is read again on every call, so the handler always sees
                    // its latest value.
                    mediaGridFragment.onMediaListScrolled((ViewMode2) this.state, recyclerView, i, i1, booleanValue);
                }
                return;
            default:
                if (i != 0 || i1 != 0) {
                    MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) mediaFragment;
                    // Stores the latest vertical delta on the fragment before the update task is
                    // posted and the scroll state is recomputed.
                    mediaSetGridFragment.lastScrollDy = i1;
                    mediaSetGridFragment.scrollUpdateTask.postIfAbsent(33L);
                    mediaSetGridFragment.updateScrollState();
                    AppPrefs eventKey = MediaSetGridFragment.mediaSetListScrolledEvent;
                    ((Boolean) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.userScrollingMediaSetListViewProperty)).getClass();
                    // Sends the list-scrolled event with the vertical delta wrapped by
                    // MediaItemProvider.create.
                    mediaSetGridFragment.dispatchEvent(eventKey, MediaItemProvider.create(i1));
                }
                return;
        }
    }
}

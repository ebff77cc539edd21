/*
 * Routes touch events to one of three handlers chosen by mode. The first forwards touches to the
 * grid fragment's current list view. The second drags a fast-scroller thumb. The third relays
 * touches to a media set list view unless a scale gesture or a view mode change is under way. The
 * first and third handlers use the current view mode's ordinal to index an array of list views,
 * and they leave the event unconsumed when that slot is null. The fast-scroller handler keeps its
 * drag state in MediaGridFragment fields, relying on DOWN to record the start before MOVE reads it
 * and on UP or CANCEL to clear it.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.filter.ViewMode2;
import app.gallery.filter.ViewMode;
import app.event.AppPrefs;
import app.property.PropertyKey;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.protobuf.Preconditions;
import app.media2.MediaDataSource;
import app.task.ScheduledRunnable;
import app.gallery.ui.MediaGridViewHolder;

/**
 * Touch handling shared by the media fragments; {@code mode} selects which view the listener serves.
 */
public final class MediaFragmentTouchListener implements View.OnTouchListener {
    /**
     * Modes 0 and 1 cast the fragment to MediaGridFragment, and any other value casts it to
     * MediaSetGridFragment.
     */
    public final int mode;
    public final MediaFragment fragment;

    public MediaFragmentTouchListener(MediaFragment mediaFragment, int i) {
        this.mode = i;
        this.fragment = mediaFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The event stays unconsumed (0) unless a branch sets this to 1; each branch returns
        // result != 0.
        int result = 0;
        MediaFragment mediaFragment = this.fragment;
        switch (this.mode) {
            case 0: {
                PropertyKey viewModeKey = MediaGridFragment.viewModeKey;
                MediaGridFragment mediaGridFragment = (MediaGridFragment) mediaFragment;
                ViewMode2 viewMode = (ViewMode2) mediaGridFragment.getPropertyValue(viewModeKey);
                int ordinal = viewMode.ordinal();
                // Touches are consumed only when a list view exists for the current view mode;
                // returning false otherwise lets the view handle them itself.
                RecyclerView recyclerView = mediaGridFragment.mediaListViews[ordinal];
                if (recyclerView != null) {
                    Preconditions.checkNotNull(motionEvent);
                    mediaGridFragment.onMediaListTouch(viewMode, recyclerView, motionEvent);
                    result = 1;
                }
                return result != 0;
            }
            case 1: {
                AppPrefs appPrefs = MediaGridFragment.appPrefs;
                Preconditions.checkNotNull(motionEvent);
                MediaGridFragment mediaGridFragment2 = (MediaGridFragment) mediaFragment;
                View view2 = mediaGridFragment2.coverView;
                // Both the cover view and the thumb must exist; if either is null the event is
                // reported unconsumed.
                if (view2 != null) {
                    View view3 = mediaGridFragment2.fastScrollerThumb;
                    if (view3 != null) {
                        // Action 0 is ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE and 3 ACTION_CANCEL;
                        // any other action is just marked consumed.
                        int action = motionEvent.getAction();
                        // Breaking out of this labelled block marks the event consumed, while the
                        // early returns inside it leave the event unconsumed.
                        handleAction: {
                            if (action != 0) {
                                float minTranslation = 0.0F;
                                if (action != 1) {
                                    if (action == 2) {
                                        // A MOVE only counts while a fast scroll started by DOWN
                                        // is in the DRAGGING state; otherwise it is returned
                                        // unconsumed.
                                        if (mediaGridFragment2.bottomSheetState == FastScrollerState.DRAGGING) {
                                            float y = motionEvent.getY();
                                            // offset is how far the finger has travelled since
                                            // DOWN, which stored the thumb translation plus finger
                                            // y plus top padding in lastScrollFraction. Example:
                                            // thumb at 100, finger at 20 and padding 8 store 128;
                                            // if the thumb is still at 100 and the finger moves to
                                            // 50, offset is 100 + 50 + 8 - 128 = 30.
                                            float offset = view3.getTranslationY() + y + view2.getPaddingTop()
                                                    - mediaGridFragment2.lastScrollFraction;
                                            // itemHeight is loaded from a dimension resource the
                                            // first time a move needs it; the value 0 means it has
                                            // not been loaded yet.
                                            if (mediaGridFragment2.itemHeight == 0) {
                                                mediaGridFragment2.itemHeight = mediaGridFragment2.getResources().getDimensionPixelOffset(2131165928);
                                            }
                                            // maxTranslation is the cover's inner height minus the
                                            // thumb height, the farthest the thumb can go.
                                            // Example: height 1000, paddings 8 and 12 and a thumb
                                            // of 80 give 900.
                                            float maxTranslation = (float) (view2.getHeight() - view2.getPaddingTop()
                                                    - view2.getPaddingBottom()) - view3.getHeight();
                                            // The thumb goes to its DOWN translation plus offset,
                                            // and a non-positive result becomes 0. Example with
                                            // start 100: offset -150 gives -50 and so 0, while
                                            // offset 850 gives 950, which is clamped to 900.
                                            float translation = mediaGridFragment2.alphaOut + offset;
                                            view3.setTranslationY(!(translation <= 0.0F) ? Math.min(maxTranslation, translation) : minTranslation);
                                            // Small moves do not start dragging until the threshold is passed
                                            if (Math.abs(offset) <= mediaGridFragment2.itemHeight && !mediaGridFragment2.isDragging) {
                                                // The thumb has already moved above, but until
                                                // isDragging is set, small moves are reported as
                                                // unconsumed.
                                                return result != 0;
                                            }
                                            // Once set, isDragging keeps later moves past the
                                            // threshold test; nothing in this listener clears it.
                                            mediaGridFragment2.isDragging = true;
                                            // The expand task is created on the first drag move
                                            // and reused; every move past the threshold posts it
                                            // with a delay of 0.
                                            if (mediaGridFragment2.expandAnimator == null) {
                                                mediaGridFragment2.expandAnimator = new ScheduledRunnable(mediaGridFragment2, new MediaGridRunnable(mediaGridFragment2, 11));
                                            }
                                            ScheduledRunnable scheduledRunnable4 = mediaGridFragment2.expandAnimator;
                                            Preconditions.checkNotNull(scheduledRunnable4);
                                            int classInit = ScheduledRunnable.classInit;
                                            scheduledRunnable4.postIfAbsent(0L);
                                            break handleAction;
                                        }
                                        return result != 0;
                                    }
                                    // UP skips this test and joins CANCEL in the finishing code
                                    // below; any other action reaching this point is consumed
                                    // without further work.
                                    if (action != 3) {
                                        break handleAction;
                                    }
                                }
                                // UP and CANCEL end the drag: a scheduled expand task is run, the
                                // fast scroll is completed, and the start values and columnOffsets
                                // are cleared so the next DOWN starts fresh.
                                ScheduledRunnable scheduledRunnable3 = mediaGridFragment2.expandAnimator;
                                if (scheduledRunnable3 != null) {
                                    scheduledRunnable3.runIfScheduled();
                                }
                                mediaGridFragment2.completeFastMediaListViewScrolling();
                                mediaGridFragment2.lastScrollFraction = 0.0f;
                                mediaGridFragment2.alphaOut = 0.0f;
                                mediaGridFragment2.columnOffsets = null;
                            } else {
                                // A DOWN starts a fast scroll only from COLLAPSED and only while
                                // the FastScrollerEnabledKey value is false; otherwise it is
                                // logged and left unconsumed.
                                if (mediaGridFragment2.bottomSheetState != FastScrollerState.COLLAPSED || (Boolean) mediaGridFragment2.getPropertyValue(MediaGridFragment.FastScrollerEnabledKey)) {
                                    String str2 = LogConfig.TAG;
                                    app.util.StringFormatter.log(mediaGridFragment2, 5,
                                            "onTouchOnMediaListViewFastScrollerThumb, unable to start fast media list view scrolling");
                                    return result != 0;
                                }
                                PropertyKey headerKey = MediaGridFragment.HEADER_KEY;
                                // The setup runs only while the HEADER_KEY value is false, and it
                                // sets that value to true. A later DOWN then skips straight to
                                // recording the start position.
                                if (!(Boolean) mediaGridFragment2.getPropertyValue(headerKey)) {
                                    String str = LogConfig.TAG;
                                    app.util.StringFormatter.log(mediaGridFragment2, 5, "startFastMediaListViewScrolling");
                                    // DRAGGING is the state that lets the MOVE branch drive the
                                    // thumb.
                                    mediaGridFragment2.bottomSheetState = FastScrollerState.DRAGGING;
                                    Boolean bool = Boolean.TRUE;
                                    mediaGridFragment2.putPropertyValue(MediaGridFragment.fastScrollCancelState, bool);
                                    mediaGridFragment2.putPropertyValue(MediaGridFragment.IS_SCROLL_SUPPRESSED, bool);
                                    mediaGridFragment2.putPropertyValue(headerKey, bool);
                                    // Before dragging begins, both grid tasks are cancelled, any
                                    // scroll of the current list view is stopped, and the deferred
                                    // update is cancelled.
                                    ScheduledRunnable scheduledRunnable = mediaGridFragment2.gridState;
                                    if (scheduledRunnable != null) {
                                        scheduledRunnable.cancel();
                                    }
                                    ScheduledRunnable scheduledRunnable2 = mediaGridFragment2.gridAnimator;
                                    if (scheduledRunnable2 != null) {
                                        scheduledRunnable2.cancel();
                                    }
                                    int ordinal = ((ViewMode2) mediaGridFragment2.getPropertyValue(MediaGridFragment.viewModeKey)).ordinal();
                                    RecyclerView recyclerView2 = mediaGridFragment2.mediaListViews[ordinal];
                                    if (recyclerView2 != null) {
                                        recyclerView2.stopScroll();
                                    }
                                    mediaGridFragment2.deferredUpdate.cancel();
                                    if (recyclerView2 != null) {
                                        int childCount = recyclerView2.getChildCount();
                                        // Each visible holder that is an inactive
                                        // MediaGridViewHolder is made active; other holder types
                                        // and holders that are already active are skipped.
                                        for (int childIndex = 0; childIndex < childCount; childIndex++) {
                                            ViewHolder itemHolder = recyclerView2.getChildViewHolder(recyclerView2.getChildAt(childIndex));
                                            if (itemHolder != null) {
                                                MediaGridViewHolder mediaGridViewHolder = itemHolder instanceof MediaGridViewHolder ? (MediaGridViewHolder) itemHolder : null;
                                                if (mediaGridViewHolder != null && !mediaGridViewHolder.active) {
                                                    mediaGridViewHolder.setActive(true);
                                                }
                                            }
                                        }
                                    }
                                    MediaDataSource mediaDataSource = mediaGridFragment2.dataSource;
                                    // When a data source exists it is paused; nothing in this
                                    // listener resumes it.
                                    if (mediaDataSource != null) {
                                        mediaDataSource.setPaused(true);
                                    }
                                    mediaGridFragment2.dismissAnimator.runImmediately();
                                }
                                // Every DOWN that passes the first check records the thumb's
                                // starting translation in alphaOut and the matching finger
                                // position in lastScrollFraction, which MOVE then subtracts.
                                mediaGridFragment2.alphaOut = view3.getTranslationY();
                                mediaGridFragment2.lastScrollFraction = motionEvent.getY() + mediaGridFragment2.alphaOut + view2.getPaddingTop();
                            }
                        }
                        // Reached by an accepted DOWN, a MOVE past the threshold, UP, CANCEL and
                        // any other action.
                        result = 1;
                    }
                }
                return result != 0;
            }
            default: {
                PropertyKey viewModeProperty = MediaSetGridFragment.viewModeProperty;
                MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) mediaFragment;
                ViewMode viewMode = (ViewMode) mediaSetGridFragment.getPropertyValue(viewModeProperty);
                int ordinal = viewMode.ordinal();
                RecyclerView recyclerView3 = mediaSetGridFragment.mediaSetListViews[ordinal];
                // When a list view exists for the current view mode, the event is always reported
                // consumed, because result is set to 1 at the end whatever happened before.
                if (recyclerView3 != null) {
                    Preconditions.checkNotNull(motionEvent);
                    int action = motionEvent.getAction();
                    // Until the final assignment, result means that the gesture is ending with UP
                    // or CANCEL.
                    if (action == 1 || action == 3) {
                        result = 1;
                    }
                    String str3 = "null";
                    // DOWN opens a dispatch session: after an optional verbose log, the current
                    // list view is remembered in touchInterceptedListView.
                    if (action == 0) {
                        String str4 = LogConfig.TAG;
                        String logTag = mediaSetGridFragment.getLogTag();
                        if (LogConfig.debugEnabled) {
                            String galleryTag = TaskUtils.galleryTag(logTag);
                            String message = "onTouchOnMediaSetListView, start dispatching touch events to media set list view of "
                                    + viewMode;
                            String text;
                            if (message == null || (text = message.toString()) == null) {
                                text = "null";
                            }
                            Log.println(2, galleryTag, text);
                        }
                        mediaSetGridFragment.touchInterceptedListView = recyclerView3;
                    }
                    // Every event reaches the scale detector first, so a pinch can start or
                    // continue before the dispatch decision below.
                    ScaleGestureDetector scaleGestureDetector = mediaSetGridFragment.scaleDetector;
                    if (scaleGestureDetector != null) {
                        scaleGestureDetector.onTouchEvent(motionEvent);
                    }
                    // Events go straight to the remembered list view while no view mode change is
                    // under way and no scale gesture is in progress. Otherwise only the ending UP
                    // or CANCEL is still forwarded, and any other event cancels dispatch if a list
                    // view is remembered.
                    dispatch: {
                        if (!(Boolean) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.changingViewModeProperty)) {
                            ScaleGestureDetector scaleGestureDetector2 = mediaSetGridFragment.scaleDetector;
                            if (scaleGestureDetector2 == null || !scaleGestureDetector2.isInProgress()) {
                                View view4 = mediaSetGridFragment.touchInterceptedListView;
                                if (view4 != null) {
                                    view4.dispatchTouchEvent(motionEvent);
                                }
                                break dispatch;
                            }
                        }
                        if (result != 0) {
                            View view5 = mediaSetGridFragment.touchInterceptedListView;
                            if (view5 != null) {
                                view5.dispatchTouchEvent(motionEvent);
                            }
                        } else if (mediaSetGridFragment.touchInterceptedListView != null) {
                            mediaSetGridFragment.cancelTouchDispatch();
                        }
                    }
                    // After UP or CANCEL the session ends and the remembered view is cleared, so
                    // the next DOWN picks whichever list view matches the view mode at that time.
                    if (result != 0 && mediaSetGridFragment.touchInterceptedListView != null) {
                        String str5 = LogConfig.TAG;
                        String logTag2 = mediaSetGridFragment.getLogTag();
                        if (LogConfig.debugEnabled) {
                            String galleryTag2 = TaskUtils.galleryTag(logTag2);
                            String message2 = "onTouchOnMediaSetListView, stop dispatching touch events to media set list view of "
                                    + viewMode;
                            if (message2 != null) {
                                String text2 = message2.toString();
                                if (text2 != null) {
                                    str3 = text2;
                                }
                            }
                            Log.println(2, galleryTag2, str3);
                        }
                        mediaSetGridFragment.touchInterceptedListView = null;
                    }
                    result = 1;
                }
                return result != 0;
            }
        }
    }
}

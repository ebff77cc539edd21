/*
 * Shared RecyclerView scroll listener whose kind picks the target it drives: 0 a filmstrip
 * thumbnail bar, 1 and 3 face-group and scene-group grids, 2 a media-set selection list, 4 a fast
 * scroller. State changes cancel or post each target's lazily created scheduled tasks as the user
 * starts dragging, lets go or the list comes to rest. Scroll steps update the grids' direction and
 * toolbar, or recompute the fast scroller's thumbs. The target is cast on every call, so it must
 * be of the type that matches the kind. Kind 4 acts only in onScrolled and kind 2 only on state
 * changes.
 */
package com.taltato.gallery.fragment;

import android.animation.ValueAnimator;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.view.ToolbarContainer;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;
import app.protobuf.ToolbarAnimator;
import app.protobuf.Preconditions;

public final class FragmentScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object target;

    public FragmentScrollListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * State values are RecyclerView's: 0 idle, 1 dragged by the user, 2 settling after a fling.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                CommonFilmstripFragment fragment = (CommonFilmstripFragment) target;
                String tag = LogConfig.TAG;
                String logTag = fragment.getLogTag();
                boolean isDebugEnabled = LogConfig.debugEnabled;
                if (isDebugEnabled) {
                    // Priority 2 is verbose and is written only when debug logging is on, whereas
                    // the cancel warning below is always written.
                    Log.println(2, TaskUtils.galleryTag(logTag), "onThumbnailBarScrollStateChanged, state: " + i);
                }
                if (i != 0) {
                    // A new drag stops any programmatic smooth scroll, forgets its animator and
                    // cancels a pending idle action before telling the fragment the user is
                    // scrolling.
                    if (i == 1) {
                        ValueAnimator valueAnimator = fragment.thumbnailScrollAnimator;
                        if (valueAnimator != null) {
                            Log.println(5, TaskUtils.galleryTag(fragment.getLogTag()), "onThumbnailBarScrollStateChanged, cancel smooth scrolling");
                            valueAnimator.cancel();
                        }
                        fragment.thumbnailScrollAnimator = null;
                        ScheduledRunnable idleTask = fragment.thumbnailBarIdleTask;
                        if (idleTask != null) {
                            idleTask.cancel();
                        }
                        fragment.onUserScrollingThumbnailBar(true);
                    } else {
                        // While settling, only the idle action is withdrawn; it is posted again
                        // once the bar reaches idle.
                        ScheduledRunnable idleTask = fragment.thumbnailBarIdleTask;
                        if (idleTask != null) {
                            idleTask.cancel();
                        }
                    }
                } else {
                    // The idle task is created once and reused, so every later idle state posts
                    // the same instance again.
                    if (fragment.thumbnailBarIdleTask == null) {
                        fragment.thumbnailBarIdleTask = new ScheduledRunnable(fragment, new FilmstripActionRunnable(fragment, 2));
                    }
                    ScheduledRunnable idleTask = fragment.thumbnailBarIdleTask;
                    Preconditions.checkNotNull(idleTask);
                    int time = ScheduledRunnable.INITIAL;
                    idleTask.postIfAbsent(0L);
                }
                return;
            }
            case 1: {
                FaceGroupMediaSetGridFragment fragment = (FaceGroupMediaSetGridFragment) target;
                PropertyKey scrollingKey = FaceGroupMediaSetGridFragment.userScrollingProperty;
                // Grid kinds 1 and 3 share one flow: a drag cancels both tasks and raises the
                // scrolling flags, settling and idle post the update task, and idle also posts the
                // end task when a user scroll is flagged. For example, drag, fling and rest post
                // the update task on settle, then the update and end tasks on idle.
                if (i != 0) {
                    if (i == 1) {
                        fragment.setUserScrolled(true);
                        ScheduledRunnable endTask = fragment.scrollEndTask;
                        if (endTask != null) {
                            endTask.cancel();
                        }
                        ScheduledRunnable updateTask = fragment.scrollUpdateTask;
                        if (updateTask != null) {
                            updateTask.cancel();
                        }
                        fragment.putPropertyValue(scrollingKey, true);
                        fragment.putPropertyValue(FaceGroupMediaSetGridFragment.dragScrollingProperty, true);
                        return;
                    }
                    // Any state other than dragging, settling or idle is ignored.
                    if (i != 2) {
                        return;
                    }
                }
                if (fragment.scrollUpdateTask == null) {
                    fragment.scrollUpdateTask = new ScheduledRunnable(new FaceGroupUpdateRunnable(fragment, 1));
                }
                ScheduledRunnable updateTask = fragment.scrollUpdateTask;
                Preconditions.checkNotNull(updateTask);
                int time = ScheduledRunnable.INITIAL;
                updateTask.postIfAbsent(0L);
                // End work is gated on the user-scrolling flag, so an idle state without a flagged
                // user scroll posts only the update task; the flag is unboxed and must be a
                // non-null Boolean.
                if (i == 0 && ((Boolean) fragment.getPropertyValue(scrollingKey)).booleanValue()) {
                    if (fragment.scrollEndTask == null) {
                        fragment.scrollEndTask = new ScheduledRunnable(new FaceGroupUpdateRunnable(fragment, 2));
                    }
                    ScheduledRunnable endTask = fragment.scrollEndTask;
                    Preconditions.checkNotNull(endTask);
                    endTask.postIfAbsent(0L);
                }
                return;
            }
            case 2: {
                MediaSetSelectionFragment fragment = (MediaSetSelectionFragment) target;
                // Only idle and dragging matter for this kind; settling is ignored.
                if (i == 0) {
                    if (fragment.scrollIdleTask == null) {
                        fragment.scrollIdleTask = new ScheduledRunnable(fragment, new FragmentRunnable(2, fragment));
                    }
                    ScheduledRunnable idleTask = fragment.scrollIdleTask;
                    Preconditions.checkNotNull(idleTask);
                    // Unlike the other kinds, this idle task is posted with -1 rather than 0.
                    idleTask.postIfAbsent(-1L);
                } else if (i == 1) {
                    // This listener sets the user-scrolled field on a drag but never resets it.
                    fragment.userScrolled = true;
                    ScheduledRunnable idleTask = fragment.scrollIdleTask;
                    if (idleTask != null) {
                        idleTask.cancel();
                    }
                    fragment.putPropertyValue(MediaSetSelectionFragment.userScrollingProperty, true);
                }
                return;
            }
            case 3: {
                SceneGroupMediaSetGridFragment fragment = (SceneGroupMediaSetGridFragment) target;
                PropertyKey scrollingKey = SceneGroupMediaSetGridFragment.userScrollingProperty;
                if (i != 0) {
                    if (i == 1) {
                        // Same flow as kind 1, with scene-group runnables of kinds 0 and 1 in
                        // place of the update and end tasks.
                        fragment.isUserScrolled = true;
                        ScheduledRunnable endTask = fragment.scrollEndTask;
                        if (endTask != null) {
                            endTask.cancel();
                        }
                        ScheduledRunnable updateTask = fragment.scrollUpdateTask;
                        if (updateTask != null) {
                            updateTask.cancel();
                        }
                        fragment.putPropertyValue(scrollingKey, true);
                        fragment.putPropertyValue(SceneGroupMediaSetGridFragment.dragScrollingProperty, true);
                        return;
                    }
                    if (i != 2) {
                        return;
                    }
                }
                if (fragment.scrollUpdateTask == null) {
                    fragment.scrollUpdateTask = new ScheduledRunnable(new SceneGroupScrollRunnable(fragment, 0));
                }
                ScheduledRunnable updateTask = fragment.scrollUpdateTask;
                Preconditions.checkNotNull(updateTask);
                int time = ScheduledRunnable.INITIAL;
                updateTask.postIfAbsent(0L);
                if (i == 0 && ((Boolean) fragment.getPropertyValue(scrollingKey)).booleanValue()) {
                    if (fragment.scrollEndTask == null) {
                        fragment.scrollEndTask = new ScheduledRunnable(new SceneGroupScrollRunnable(fragment, 1));
                    }
                    ScheduledRunnable endTask = fragment.scrollEndTask;
                    Preconditions.checkNotNull(endTask);
                    endTask.postIfAbsent(0L);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int i, int i2) {
        switch (this.kind) {
            case 0:
                Preconditions.checkNotNullParameter(recyclerView, "recyclerView");
                // Calls with both deltas zero are skipped; RecyclerView makes such calls after a
                // layout pass in which nothing actually scrolled.
                if (i != 0 || i2 != 0) {
                    CommonFilmstripFragment fragment = (CommonFilmstripFragment) this.target;
                    fragment.onThumbnailBarScrolled(fragment.thumbnailBarScrollCallback);
                }
                return;
            case 1:
                Preconditions.checkNotNullParameter(recyclerView, "recyclerView");
                if (i != 0 || i2 != 0) {
                    FaceGroupMediaSetGridFragment fragment = (FaceGroupMediaSetGridFragment) this.target;
                    // The pending scroll animation work runs at once on every real scroll step,
                    // before the direction and toolbar are updated.
                    fragment.scrollAnimationTask.runImmediately();
                    PropertyKey scrollingKey = FaceGroupMediaSetGridFragment.userScrollingProperty;
                    if (((Boolean) fragment.getPropertyValue(scrollingKey)).booleanValue()) {
                        // Direction is 1 for downward movement and -1 otherwise, so a purely
                        // horizontal step with i2 of 0 also counts as -1.
                        fragment.scrollDirection = (i2 > 0 ? 1 : -1);
                    }
                    // The toolbar follows the grid only outside selection mode, during a user
                    // scroll, with a toolbar present and a BaseActivity host; any other host skips
                    // it.
                    if (!((Boolean) fragment.getPropertyValue(SelectableMediaSetListFragment.selectionModeProperty)).booleanValue()
                            && ((Boolean) fragment.getPropertyValue(scrollingKey)).booleanValue()
                            && fragment.toolbarContainer != null) {
                        FragmentActivity activity = fragment.getActivity();
                        BaseActivity baseActivity;
                        if (activity instanceof BaseActivity) {
                            baseActivity = (BaseActivity) activity;
                        } else {
                            baseActivity = null;
                        }
                        if (baseActivity != null) {
                            ToolbarContainer container = fragment.toolbarContainer;
                            Preconditions.checkNotNull(container);
                            // The range property is negated before it is passed, so a range of 120
                            // is sent as -120f together with the vertical delta.
                            ToolbarAnimator.scrollToolbar(baseActivity, container, i2, -((Number) fragment.getPropertyValue(FaceGroupMediaSetGridFragment.toolbarScrollRangeProperty)).floatValue());
                        }
                    }
                }
                return;
            case 2:
                // Kind 2 reacts to scroll state only, not to scroll steps.
                return;
            case 3:
                Preconditions.checkNotNullParameter(recyclerView, "recyclerView");
                if (!(i == 0 && i2 == 0)) {
                    SceneGroupMediaSetGridFragment fragment = (SceneGroupMediaSetGridFragment) this.target;
                    fragment.scrollAnimationTask.runImmediately();
                    PropertyKey scrollingKey = SceneGroupMediaSetGridFragment.userScrollingProperty;
                    if (((Boolean) fragment.getPropertyValue(scrollingKey)).booleanValue()) {
                        fragment.scrollDirection = (i2 > 0 ? 1 : -1);
                    }
                    // Unlike kind 1, this toolbar path has no selection-mode check.
                    if (((Boolean) fragment.getPropertyValue(scrollingKey)).booleanValue() && fragment.toolbarContainer != null) {
                        FragmentActivity activity = fragment.getActivity();
                        BaseActivity baseActivity;
                        if (activity instanceof BaseActivity) {
                            baseActivity = (BaseActivity) activity;
                        } else {
                            baseActivity = null;
                        }
                        if (baseActivity != null) {
                            ToolbarContainer container = fragment.toolbarContainer;
                            Preconditions.checkNotNull(container);
                            ToolbarAnimator.scrollToolbar(baseActivity, container, i2, -((Number) fragment.getPropertyValue(SceneGroupMediaSetGridFragment.toolbarScrollRangeProperty)).floatValue());
                        }
                    }
                }
                return;
            case 4: {
                // Offsets are read from the RecyclerView passed in, while ranges come from the
                // scroller's stored RecyclerView.
                int offsetX = recyclerView.computeHorizontalScrollOffset();
                int offsetY = recyclerView.computeVerticalScrollOffset();
                FastScroller scroller = (FastScroller) this.target;
                int rangeY = scroller.mRecyclerView.computeVerticalScrollRange();
                int height = scroller.mRecyclerViewHeight;
                int minimumRange = scroller.mScrollbarMinimumRange;
                // A bar is needed only when the content exceeds the view along that axis and the
                // view is at least the minimum range. For example, a height of 1000 with a range
                // of 1000 gives no vertical bar.
                scroller.mNeedVerticalScrollbar = (rangeY - height > 0) && (height >= minimumRange);
                int rangeX = scroller.mRecyclerView.computeHorizontalScrollRange();
                int width = scroller.mRecyclerViewWidth;
                scroller.mNeedHorizontalScrollbar = (rangeX - width > 0) && (width >= minimumRange);
                // When neither bar is needed, the scroller drops to state 0, and setState is
                // called only if it is not already there.
                if (!scroller.mNeedVerticalScrollbar && !scroller.mNeedHorizontalScrollbar) {
                    if (scroller.mState != 0) {
                        scroller.setState(0);
                    }
                    return;
                }
                if (scroller.mNeedVerticalScrollbar) {
                    float f = height;
                    // For height 1000, range 4000 and offset 1000, the center is (500 + 1000) *
                    // 1000 / 4000 = 375 and the thumb height is min(1000, 1000000 / 4000) = 250,
                    // an integer quotient.
                    scroller.mVerticalThumbCenterY = (int) ((f / 2.0f + offsetY) * f / rangeY);
                    scroller.mVerticalThumbHeight = Math.min(height, (height * height) / rangeY);
                }
                if (scroller.mNeedHorizontalScrollbar) {
                    float f = width;
                    scroller.mHorizontalThumbCenterX = (int) ((f / 2.0f + offsetX) * f / rangeX);
                    // The horizontal thumb uses the same formulas with the width, range and offset
                    // along x.
                    scroller.mHorizontalThumbWidth = Math.min(width, (width * width) / rangeX);
                }
                int state = scroller.mState;
                // Only states 0 and 1 are moved to 1; any higher state is left as it is.
                if (state == 0 || state == 1) {
                    scroller.setState(1);
                }
                return;
            }
            default:
                return;
        }
    }
}

/*
 * Runs one of several deferred fragment actions chosen by an integer type. Types 0 and 6, and any
 * value without its own case, reset a boolean fragment property; 1 and 2 show move or copy
 * progress; 4 applies the view-mode transition; 5 updates the scroll offset. Type 3 finds the
 * first and last visible grid positions and widens them into a prefetch window. It then evicts
 * cached thumbnails in the outer parts of that window and keeps or starts data-source loads keyed
 * by each media info's getSize() value. On each pass that reaches that step, the fragment's
 * dataSourceTokens and the static sharedSparseArray are swapped, so the outgoing map can be
 * scanned, cancelled and cleared while the incoming one is filled.
 */
package com.taltato.gallery.fragment;

import app.protobuf.LongSparseArrayUtil;

import app.collection.ChangeAwareList;

import app.gallery.filter.ViewMode;

import app.protobuf.Preconditions;

import app.media2.MediaInfo2;
import app.media2.MediaSet;
import app.media2.MediaThumbnailCache;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.task.CancellationSource;

import app.gallery.ui.ThumbnailLevel;

import util.AndroidUtils;

import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetListViewModel;

import java.util.List;

// Runs one of the deferred actions of MediaSetGridFragment, selected by the task type
public final class MediaSetGridTask implements Runnable {
    //region public properties
    public final MediaSetGridFragment fragment;
    /**
     * Selects the branch of run(); values 0 to 6 have their own cases and every other value falls
     * to the default case.
     */
    public final int taskType;
    //endregion

    //region constructor
    public MediaSetGridTask(MediaSetGridFragment fragment, int taskType) {
        this.taskType = taskType;
        this.fragment = fragment;
    }
    //endregion

    //region Task execution
    @Override
    public final void run() {
        final MediaSetGridFragment fragment = this.fragment;
        switch (this.taskType) {
            case 0: {
                // clear scale gesture detected
                fragment.putPropertyValue(MediaSetGridFragment.scaleGestureDetectedProperty, false);
                break;
            }
            case 1: {
                MediaFragment.showMediaMovingProgress(fragment);
                break;
            }
            case 2: {
                MediaFragment.showMediaCopyingProgress(fragment);
                break;
            }
            case 3: {
                // Type 3 does nothing unless all of these hold: the fragment's started property is
                // true, a view model with a non-null media set list exists, the view mode is GRID,
                // the list view exists and the list is not empty.
                if ((Boolean) fragment.getPropertyValue(Fragment.startedProperty)) {
                    // get view model and check media set list
                    final MediaSetListViewModel viewModel = (MediaSetGridViewModel) fragment.viewModel;
                    List mediaSets = viewModel != null ? (ChangeAwareList) viewModel.getPropertyValue(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY) : null;
                    if (mediaSets != null) {
                        // check view mode
                        final var viewMode = (ViewMode) fragment.getPropertyValue(MediaSetGridFragment.viewModeProperty);
                        if (viewMode == ViewMode.GRID) {
                            // get list view
                            final var view = fragment.getMediaSetListView(viewMode);
                            if (view != null && !mediaSets.isEmpty()) {
                                // check view model
                                final var viewModel2 = (MediaSetGridViewModel) fragment.viewModel;
                                if (viewModel2 != null) {
                                    // check visible range
                                    var firstVisiblePos = -1;
                                    var lastVisiblePos = -1;
                                    ViewHolder grId;
                                    int i, k;
                                    // Scans children from the front for the first one with a view
                                    // holder. Its layout position is clamped to size - 1, so a
                                    // position beyond the end of the list cannot later be used as
                                    // an index.
                                    for (i = 0, k = view.getChildCount(); i < k; ++i) {
                                        if ((grId = view.getChildViewHolder(view.getChildAt(i))) != null) {
                                            firstVisiblePos = Math.min(mediaSets.size() - 1, grId.getLayoutPosition());
                                            break;
                                        }
                                    }
                                    // The same scan from the back gives the last visible position,
                                    // with the same clamp.
                                    for (i = view.getChildCount() - 1; i > -1; --i) {
                                        if ((grId = view.getChildViewHolder(view.getChildAt(i))) != null) {
                                            lastVisiblePos = Math.min(mediaSets.size() - 1, grId.getLayoutPosition());
                                            break;
                                        }
                                    }
                                    // No child had a view holder, for example when the view has no
                                    // children. This break leaves the switch before the token
                                    // arrays are swapped, so they stay as they were.
                                    if (firstVisiblePos < 0 || lastVisiblePos < 0)
                                        break;

                                    // prepare range around the visible area, extended further in the scroll direction
                                    final var isFuture = fragment.lastScrollDy;
                                    int rcvPos;
                                    int sendPos;
                                    // The window reaches rcvPos items before the first visible
                                    // position and sendPos items after the last: 9 and 1 when
                                    // lastScrollDy is positive, 1 and 9 when it is negative, 5 and
                                    // 5 when it is zero.
                                    if (isFuture > 0) {
                                        rcvPos = 9;
                                        sendPos = 1;
                                    } else if (isFuture < 0) {
                                        rcvPos = 1;
                                        sendPos = 9;
                                    } else
                                        rcvPos = sendPos = 5;
                                    // Worked example: with first 20, last 30, 100 items and
                                    // lastScrollDy > 0, rcvPos = max(0, 11) = 11 and sendPos =
                                    // min(99, 31) = 31. Near either end of the list the clamps
                                    // keep both values inside 0..size-1.
                                    rcvPos = Math.max(0, firstVisiblePos - rcvPos);
                                    sendPos = Math.min(mediaSets.size() - 1, lastVisiblePos + sendPos);
                                    // The fragment takes the shared array as its new map and hands
                                    // its old map to the shared field. The shared array is empty
                                    // on entry because the end of the previous pass cleared it, so
                                    // nextAnimations starts empty and prevAnimations holds the
                                    // previous pass's sources.
                                    final var nextAnimations = MediaSetGridFragment.sharedSparseArray;
                                    final var prevAnimations = fragment.dataSourceTokens;
                                    fragment.dataSourceTokens = nextAnimations;
                                    MediaSetGridFragment.sharedSparseArray = prevAnimations;
                                    // The static arrays and pendingStack are shared by every
                                    // instance with no locking, so this pass relies on running on
                                    // the main thread.
                                    AndroidUtils.assertInMainThread();
                                    fragment.getLogTag();

                                    // evict thumbnail sources
                                    i = rcvPos;
                                    k = sendPos;
                                    var pendingSelection = fragment.mediaSetKeys;
                                    Object obj;
                                    MediaSet mediaSet;
                                    MediaInfo2 mediaInfo;
                                    CancellationSource animator;
                                    boolean hasPendingMedias;
                                    // Walks i up from rcvPos toward firstVisiblePos - 1 and k down
                                    // from sendPos toward lastVisiblePos + 1, one step per side
                                    // per iteration, until both sides stop. In the example, i
                                    // visits 11..19 and k visits 31. On exit, i equals
                                    // firstVisiblePos and k equals lastVisiblePos, which is where
                                    // the next loop starts.
                                    do {
                                        // evict thumbnails of pending medias which have position lower than visible area
                                        hasPendingMedias = false;
                                        final var thumbnailCache = viewModel2.thumbnailCache;
                                        if (i < firstVisiblePos) {
                                            obj = mediaSets.get(i);
                                            mediaSet = obj instanceof MediaSet ? (MediaSet) obj : null;
                                            mediaInfo = mediaSet != null ? mediaSet.getInfo() : null;
                                            // When evict reports true, the item's getSize value
                                            // goes into mediaSetKeys so that the loading loop
                                            // below skips it. Any source held for that value from
                                            // the previous pass is cancelled.
                                            if (mediaInfo != null && MediaThumbnailCache.evict(thumbnailCache, mediaInfo, ThumbnailLevel.DEFAULT_THUMBNAIL_SIZE)) {
                                                pendingSelection.add(mediaInfo.getSize());
                                                animator = (CancellationSource) LongSparseArrayUtil.get(prevAnimations, mediaInfo.getSize());
                                                if (animator != null)
                                                    animator.cancel();
                                            }
                                            hasPendingMedias = true;
                                            ++i;
                                        }

                                        // evict thumbnails of pending medias which have position higher than visible area
                                        if (k > lastVisiblePos) {
                                            obj = mediaSets.get(k);
                                            mediaSet = obj instanceof MediaSet ? (MediaSet) obj : null;
                                            mediaInfo = mediaSet != null ? mediaSet.getInfo() : null;
                                            if (mediaInfo != null && MediaThumbnailCache.evict(thumbnailCache, mediaInfo, ThumbnailLevel.DEFAULT_THUMBNAIL_SIZE)) {
                                                fragment.getLogTag();
                                                pendingSelection.add(mediaInfo.getSize());
                                                animator = (CancellationSource) LongSparseArrayUtil.get(prevAnimations, mediaInfo.getSize());
                                                if (animator != null)
                                                    animator.cancel();
                                            }
                                            hasPendingMedias = true;
                                            --k;
                                        }
                                    } while (hasPendingMedias);

                                    // keep or create thumbnail animators, going outwards from the visible area
                                    var animatorPool = MediaSetGridFragment.pendingStack;
                                    // Walks i down from firstVisiblePos to rcvPos and k up from
                                    // lastVisiblePos to sendPos. In the example, i visits 20 down
                                    // to 11 and k visits 30 and 31.
                                    do {
                                        // load thumbnails of pending medias which have position lower than visible area
                                        hasPendingMedias = false;
                                        if (i >= rcvPos) {
                                            obj = mediaSets.get(i);
                                            mediaSet = obj instanceof MediaSet ? (MediaSet) obj : null;
                                            mediaInfo = mediaSet != null ? mediaSet.getInfo() : null;
                                            // Items evicted by the loop above have their value in
                                            // mediaSetKeys, so they get no source in this pass.
                                            if (mediaInfo != null && !pendingSelection.contains(mediaInfo.getSize())) {
                                                // A source from the previous pass for this value is
                                                // carried over. It moves into nextAnimations and is
                                                // removed from prevAnimations, so the cancel sweep
                                                // at the end spares it.
                                                animator = (CancellationSource) LongSparseArrayUtil.get(prevAnimations, mediaInfo.getSize());
                                                if (animator != null) {
                                                    fragment.getLogTag();
                                                    nextAnimations.put(mediaInfo.getSize(), animator);
                                                    prevAnimations.remove(mediaInfo.getSize());
                                                } else {
                                                    // Without a carried-over source, a
                                                    // CancellationSource is reused from pendingStack
                                                    // when one is available, or a new one is made. It is
                                                    // stored under the value before the data-source load
                                                    // starts with it. The continuation gets callback
                                                    // type 0 on this lower side.
                                                    if (!animatorPool.isEmpty())
                                                        animator = (CancellationSource) animatorPool.pop();
                                                    else
                                                        animator = new CancellationSource();
                                                    nextAnimations.put(mediaInfo.getSize(), animator);
                                                    Preconditions.checkNotNull(animator);
                                                    MediaSetGridFragment.createMediaSetDataSource(fragment, mediaInfo, animator).addContinuation(new MediaSetGridCallback3(fragment, mediaInfo, animator, viewModel2, 0));
                                                }
                                            }
                                            hasPendingMedias = true;
                                            --i;
                                        }

                                        // load thumbnails of pending medias which have position higher than visible area
                                        if (k <= sendPos) {
                                            obj = mediaSets.get(k);
                                            mediaSet = obj instanceof MediaSet ? (MediaSet) obj : null;
                                            mediaInfo = mediaSet != null ? mediaSet.getInfo() : null;
                                            if (mediaInfo != null && !pendingSelection.contains(mediaInfo.getSize())) {
                                                animator = (CancellationSource) LongSparseArrayUtil.get(prevAnimations, mediaInfo.getSize());
                                                if (animator != null) {
                                                    fragment.getLogTag();
                                                    nextAnimations.put(mediaInfo.getSize(), animator);
                                                    prevAnimations.remove(mediaInfo.getSize());
                                                } else {
                                                    if (!animatorPool.isEmpty())
                                                        animator = (CancellationSource) animatorPool.pop();
                                                    else
                                                        animator = new CancellationSource();
                                                    nextAnimations.put(mediaInfo.getSize(), animator);
                                                    Preconditions.checkNotNull(animator);
                                                    // Same keep-or-start logic as the lower side, but
                                                    // the continuation gets callback type 1.
                                                    MediaSetGridFragment.createMediaSetDataSource(fragment, mediaInfo, animator).addContinuation(new MediaSetGridCallback3(fragment, mediaInfo, animator, viewModel2, 1));
                                                }
                                            }
                                            hasPendingMedias = true;
                                            ++k;
                                        }
                                    } while (hasPendingMedias);

                                    // cancel animations of not keep thumbnail animators
                                    for (i = 0, k = prevAnimations.size(); i < k; ++i)
                                        ((CancellationSource) prevAnimations.valueAt(i)).cancel();
                                    // At this point prevAnimations holds only sources that were
                                    // not carried over, and each was cancelled just above.
                                    // Clearing leaves this array, now the shared static one, empty
                                    // for the next swap; mediaSetKeys is then emptied so eviction
                                    // marks do not leak into the next pass.
                                    prevAnimations.clear();

                                    // clear pending selection list
                                    pendingSelection.clear();
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                fragment.applyViewModeTransition();
                break;
            }
            case 5: {
                fragment.updateScrollOffset();
                break;
            }
            case 6: {
                // clear scrolling state of media set list view
                fragment.putPropertyValue(MediaSetGridFragment.scrollingMediaSetListViewProperty, false);
                break;
            }
            // Handles 7 and every other value not matched above.
            default: {
                // clear user scrolling state of media set list view
                fragment.putPropertyValue(MediaSetGridFragment.userScrollingMediaSetListViewProperty, false);
                break;
            }
        }
    }
    //endregion
}

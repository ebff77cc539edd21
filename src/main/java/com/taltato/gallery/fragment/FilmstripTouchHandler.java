/*
 * Function3 callbacks for filmstrip fragments, with the branch chosen by kind. Kind 0 filters
 * touches on a media holder: on release it may request going back when the current media is shown
 * shrunk, and it keeps the fragment's touch flags and the pager's input state up to date. It also
 * feeds down, move and up events to the fragment's imageSegmentationHelper, which drops stored
 * state or cancels its tasks. Kind 1 forwards a property change to the fragment. Any other kind
 * passes events to a PhotoBookFilmstripFragment's gesture detector and reports them as consumed.
 */
package com.taltato.gallery.fragment;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import app.media2.MediaInfo2;
import app.media2.ScopedResource;
import app.property.PropertyKey;
import app.task.CancellationSource;
import app.gallery.ui.BlurredBackdropView;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaDetailsState;
import app.gallery.ui.MediaViewMode;
import app.gallery.ui.TouchableViewHolder;

public final class FilmstripTouchHandler implements Function3 {
    public final int kind;
    public final Fragment fragment;

    public FilmstripTouchHandler(Fragment fragment, int i) {
        // kind selects the branch in invoke, and the fragment's runtime type must fit that
        // branch's casts: CommonFilmstripFragment for 0, PhotoBookFilmstripFragment for kinds
        // other than 0 and 1.
        this.kind = i;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0: {
                TouchableViewHolder holder = (TouchableViewHolder) obj;
                View view = (View) obj2;
                MotionEvent event = (MotionEvent) obj3;
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(view, "<unused var>");
                Intrinsics.checkNotNullParameter(event, "e");
                MediaInfo2 mediaInfo = (MediaInfo2) holder.element;
                // Holders with no element skip all handling and return false.
                if (mediaInfo != null) {
                    CommonFilmstripFragment filmstripFragment = (CommonFilmstripFragment) (FilmstripFragment) this.fragment;
                    filmstripFragment.getClass();
                    int action = event.getAction();
                    // getAction is unmasked here: 0 is ACTION_DOWN, 1 UP and 3 CANCEL. Any other
                    // value, including pointer-down codes that carry a pointer index, sets
                    // multiTouchActive once more than one pointer is down.
                    if (action != 0) {
                        if (action == 1 || action == 3) {
                            // Going back on release needs every condition: the media is current,
                            // stopScrollingMedia returns false, a thumbnail bar is supported, the
                            // view mode is FIT_INNER and details are CLOSED.
                            if (filmstripFragment.isCurrentMedia(mediaInfo) && !filmstripFragment.stopScrollingMedia() && filmstripFragment.supportsThumbnailBar() && (holder instanceof FilmstripMediaInfoItemViewHolder) && ((FilmstripMediaInfoItemViewHolder) holder).mediaView.getViewMode() == MediaViewMode.FIT_INNER && ((FilmstripMediaInfoItemViewHolder) holder).detailsState == MediaDetailsState.CLOSED) {
                                Rect mediaBounds = ((FilmstripMediaInfoItemViewHolder) holder).getMediaBounds();
                                View itemView = holder.itemView;
                                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                                // Both media sides must be at most 75% of the item view. For
                                // example, a 1080x1920 item accepts media up to 810x1440; an empty
                                // rect never triggers going back.
                                if (!mediaBounds.isEmpty() && mediaBounds.width() <= itemView.getWidth() * 0.75f && mediaBounds.height() <= itemView.getHeight() * 0.75f) {
                                    String str = LogConfig.TAG;
                                    String tag = filmstripFragment.getLogTag();
                                    if (LogConfig.debugEnabled) {
                                        Log.println(2, TaskUtils.galleryTag(tag), "onTouchOnMedia, scale down to back to previous page");
                                    }
                                    Fragment.requestBackToPreviousPage(filmstripFragment);
                                }
                            }
                        } else if (event.getPointerCount() > 1) {
                            filmstripFragment.multiTouchActive = true;
                        }
                    } else {
                        filmstripFragment.multiTouchActive = false;
                    }
                    FilmstripTouchController segmentationHelper = filmstripFragment.imageSegmentationHelper;
                    if (segmentationHelper != null) {
                        // Uses the masked action. DOWN records the touch point and drops the
                        // loaded bitmap and preview. UP, CANCEL and pointer up or down cancel
                        // secondaryTask. MOVE cancels pendingTask only once the finger has
                        // travelled far enough from the recorded point.
                        int actionMasked = event.getActionMasked();
                        if (actionMasked != 0) {
                            if (actionMasked == 1 || actionMasked == 3 || actionMasked == 5 || actionMasked == 6) {
                                CancellationSource cancellationSource = segmentationHelper.secondaryTask;
                                if (cancellationSource != null) {
                                    cancellationSource.cancel();
                                }
                                segmentationHelper.secondaryTask = null;
                            } else if (actionMasked == 2) {
                                PointF touchPoint = segmentationHelper.touchPoint;
                                if (touchPoint != null) {
                                    double dx = touchPoint.x - event.getX();
                                    PointF currentTouchPoint = segmentationHelper.touchPoint;
                                    Intrinsics.checkNotNull(currentTouchPoint);
                                    double hypot = Math.hypot(dx, currentTouchPoint.y - event.getY());
                                    View view2 = segmentationHelper.bitmapHolder;
                                    // The limit is an eighth of bitmapHolder's width. With an 800
                                    // px width the limit is 100 px, so a move from (0,0) to
                                    // (60,80), exactly 100 px, does not cancel. A null
                                    // bitmapHolder makes the limit 0, so any movement cancels.
                                    if (hypot > (view2 != null ? view2.getWidth() : 0) * 0.125f) {
                                        CancellationSource cancellationSource2 = segmentationHelper.pendingTask;
                                        if (cancellationSource2 != null) {
                                            cancellationSource2.cancel();
                                        }
                                        segmentationHelper.pendingTask = null;
                                    }
                                }
                            }
                        } else {
                            segmentationHelper.touchPoint = new PointF(event.getX(), event.getY());
                            ScopedResource scopedResource = segmentationHelper.loadedBitmap;
                            if (scopedResource != null) {
                                // The scoped resource is closed before the reference is dropped,
                                // so the bitmap is released rather than just forgotten.
                                scopedResource.close();
                            }
                            segmentationHelper.loadedBitmap = null;
                            BlurredBackdropView blurredBackdropView = segmentationHelper.previewView;
                            if (blurredBackdropView != null) {
                                blurredBackdropView.setBitmap(null);
                            }
                        }
                    }
                    int action2 = event.getAction();
                    // The flags are written before isUserInputEnabled is queried, so the pager
                    // sees the state after this event. Input is re-evaluated on release and when a
                    // second pointer is down.
                    if (action2 != 0) {
                        if (action2 == 1 || action2 == 3) {
                            filmstripFragment.touchInProgress = false;
                            ViewPager2 viewPager2 = filmstripFragment.mediaViewPager;
                            if (viewPager2 != null) {
                                viewPager2.setUserInputEnabled(filmstripFragment.isUserInputEnabled());
                            }
                        } else if (event.getPointerCount() > 1) {
                            filmstripFragment.mediaTouchInProgress = true;
                            ViewPager2 pager = filmstripFragment.mediaViewPager;
                            if (pager != null) {
                                pager.setUserInputEnabled(filmstripFragment.isUserInputEnabled());
                            }
                        }
                    } else {
                        filmstripFragment.touchInProgress = true;
                        filmstripFragment.mediaTouchInProgress = false;
                    }
                }
                // Kind 0 always returns false, even when going back was requested.
                return Boolean.FALSE;
            }
            case 1: {
                PropertyKey property = (PropertyKey) obj;
                Intrinsics.checkNotNullParameter(property, "property");
                this.fragment.onPropertyChanged(property, obj2, obj3);
                return Unit.INSTANCE;
            }
            default: {
                TouchableViewHolder holder = (TouchableViewHolder) obj;
                View view = (View) obj2;
                MotionEvent event2 = (MotionEvent) obj3;
                Intrinsics.checkNotNullParameter(holder, "<unused var>");
                Intrinsics.checkNotNullParameter(view, "<unused var>");
                Intrinsics.checkNotNullParameter(event2, "event");
                GestureDetector gestureDetector = ((PhotoBookFilmstripFragment) this.fragment).gestureDetector;
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event2);
                }
                // Gesture kinds always report the event as handled, even when there is no
                // detector.
                return Boolean.TRUE;
            }
        }
    }
}

/*
 * Routes GestureDetector callbacks to one of four targets, chosen by an integer type: 0 is a
 * MediaGridFragment (scroll only, for drag selection), 1 a PhotoBookFilmstripFragment (single tap
 * only), 2 a FilmstripMediaInfoItemViewHolder (the slide-in media details panel and its map) and 3
 * a MediaView (panning, flinging and tapping the media). Each callback switches on type, casts
 * target to match, and falls back to the SimpleOnGestureListener default for any other type; those
 * defaults do nothing and return false. For type 2 the callbacks share state through the holder.
 * onDown records whether the touch hit the details panel or its map, and the panel's starting
 * translation, and the later callbacks of the same gesture read those flags, so they depend on the
 * detector delivering onDown first. For type 3, onScroll and onFling share the view's display
 * bounds and a fling task that is created lazily.
 */
package com.taltato.gallery.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.util.StringFormatter;

import kotlin.jvm.functions.Function1;
import functions.FlingOnEdgeOfMediaListener;
import kotlin.jvm.functions.Function2;
import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.view.MediaView;
import app.errors.IllegalStateHandler;
import app.gallery.filter.SelectionMode;
import app.gallery.filter.ViewMode2;
import app.location.GeoLocation;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import org.osmdroid.api.IMapController;
import org.osmdroid.views.MapController;
import app.util.MathUtil;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.property.PropertyKey;
import app.protobuf.Preconditions;
import app.task.ScheduledRunnable;
import app.task.SchedulingPolicy;
import app.task.ThreadLocalHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.FilmstripPhotoBookItemViewHolder;
import app.gallery.ui.InvalidatingView;
import app.gallery.ui.MediaDetailsState;
import app.gallery.ui.MediaFlingTask;
import app.gallery.ui.MediaViewMode;
import app.gallery.ui.ScaleMode;

import java.util.Arrays;

/**
 * One instance serves one target; the type given to the constructor decides which cast each
 * callback applies. If the type and the target do not match, the first callback that handles that
 * type throws a ClassCastException.
 */
public final class MediaGestureListener
        extends GestureDetector.SimpleOnGestureListener {
    /**
     * Selects the branch in every callback; only 0 to 3 have handling, and each value is handled
     * by only some callbacks.
     */
    public final int type;
    /**
     * Cast inside each branch to the class that type expects; it is never checked up front.
     */
    public final Object target;

    public MediaGestureListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        switch (type) {
            case 2: { // FilmstripMediaInfoItemViewHolder
                Preconditions.checkNotNull(event, "e");
                FilmstripMediaInfoItemViewHolder holder =
                        (FilmstripMediaInfoItemViewHolder) target;
                // A double tap on the info item only sets the flag and lets the gesture continue,
                // so the media view still gets the double tap. The flag is the holder's per-gesture
                // isScrolling, which the page's touch listener clears on every down event; while
                // it is set, onLongPress ignores the press (a double tap held down).
                holder.isScrolling = true;
                return false;
            }

            case 3: { // MediaView
                Preconditions.checkNotNull(event, "e");
                View view = (MediaView) target;
                // View.getHandler returns null while the view is not attached to a window, and
                // then the double tap is reported as not consumed.
                Handler handler = view.getHandler();
                boolean posted;
                if (handler != null) {
                    // the event is recycled by the caller, so a copy is posted
                    MotionEvent eventCopy = MotionEvent.obtain(event);
                    // Handler.post returns false when the handler's looper is exiting, which also
                    // yields false here.
                    posted = handler.post(new DelayedRemoveTask(8, view, eventCopy));
                } else {
                    posted = false;
                }
                return posted;
            }

            default: return super.onDoubleTap(event);
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        switch (type) {
            case 2: { // FilmstripMediaInfoItemViewHolder
                Preconditions.checkNotNull(event, "e");
                FilmstripMediaInfoItemViewHolder holder =
                        (FilmstripMediaInfoItemViewHolder) target;
                // A positive flingStartTime marks a running details fling. A new touch stops it by
                // zeroing the timestamp and cancelling the scheduled animation, so the finger
                // takes over from the fling.
                if (holder.flingStartTime > 0L) {
                    String TAG = LogConfig.TAG;
                    Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "onDown, cancel flinging media details");
                    holder.flingStartTime = 0L;
                    ScheduledRunnable flingTask = holder.flingAnimation;
                    if (flingTask != null) {
                        flingTask.cancel();
                    }
                }
                MediaDetailsState state = holder.detailsState;
                View rootView = holder.itemView;
                View containerView = holder.detailsContainer;
                // whether the touch is inside the visible part of the media details
                boolean onDetails;
                // A closed panel cannot be under the finger, so the hit test is skipped.
                if (state != MediaDetailsState.CLOSED) {
                    if (holder.landscapeLayout) {
                        float x = event.getX();
                        // The offset is where the container's left edge sits with no translation,
                        // on the assumption that it is aligned to the root's right edge. Example:
                        // root 1000 wide, container 400, translationX 100, so the edge is at 700
                        // and a touch at x 650 is not on the details.
                        float offset = rootView.getWidth() - containerView.getWidth();
                        onDetails = x >= containerView.getTranslationX() + offset;
                    } else {
                        float y = event.getY();
                        // Portrait uses the same test vertically: root 1600 high, container 900,
                        // translationY 200 puts the top edge at 900, so a touch at y 950 is on the
                        // details.
                        float offset = rootView.getHeight() - containerView.getHeight();
                        onDetails = y >= containerView.getTranslationY() + offset;
                    }
                } else {
                    onDetails = false;
                }
                holder.touchOnDetails = onDetails;
                // whether the touch is inside the map view of the media details
                boolean onMapView = false;
                if (onDetails) {
                    View mapView = holder.mapView;
                    if (mapView != null) {
                        // The scratch array is created on first use and kept on the holder, so
                        // later down events reuse it instead of allocating.
                        int[] location = holder.tempLocation;
                        if (location == null) {
                            location = new int[2];
                            holder.tempLocation = location;
                        }
                        rootView.getLocationInWindow(location);
                        int rootX = location[0];
                        int rootY = location[1];
                        mapView.getLocationInWindow(location);
                        int mapX = location[0];
                        int mapY = location[1];
                        // Event coordinates are relative to the root view, so the map's offset
                        // from the root in window coordinates is subtracted. Example: root at
                        // (0,100), map at (40,500), touch (60,450) gives map-local (20,50), which
                        // is inside a 300×200 map; both ends of each range count as inside.
                        float x = event.getX() - (mapX - rootX);
                        float y = event.getY() - (mapY - rootY);
                        onMapView = x >= 0.0F && x <= mapView.getWidth() && y >= 0.0F && y <= mapView.getHeight();
                    }
                }
                holder.touchOnMap = onMapView;
                // Saved so that onFling in landscape can tell whether the panel content had been
                // scrolled up before this gesture began; it compares this value with -1.
                holder.dragOffset = containerView.getTranslationY();
                return false;
            }

            case 3: { // MediaView
                Preconditions.checkNotNull(event, "e");
                MediaView view = (MediaView) target;
                // When user input is disabled the down is ignored entirely, so the view mode stays
                // as it is.
                if (view.userInputEnabled) {
                    String TAG = LogConfig.TAG;
                    if (LogConfig.debugEnabled) {
                        String tag = TaskUtils.galleryTag("MediaView");
                        String message = StringFormatter.concat("onDown, x: ",
                                String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(event.getX())}, 1)),
                                ", y: ",
                                String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(event.getY())}, 1)));
                        String text;
                        // StringFormatter.concat may yield null; the literal "null" is logged in
                        // that case.
                        if (message == null || (text = message.toString()) == null) {
                            text = "null";
                        }
                        Log.println(Log.VERBOSE, tag, text);
                    }
                    // Touching ready media switches it to MANUAL mode, which lets later scroll and
                    // fling handling move it as the user drags. FIT_INNER is left alone, and
                    // onFling and onScroll both treat FIT_INNER media as fixed.
                    if (view.isMediaReady() && view.getViewMode() != MediaViewMode.FIT_INNER) {
                        view.changeViewMode(MediaViewMode.MANUAL, false);
                    }
                }
                return false;
            }

            default: return super.onDown(event);
        }
    }

    @Override
    public boolean onFling(
            MotionEvent e1,
            MotionEvent e2,
            float velocityX,
            float velocityY
    ) {
        switch (type) {
            case 2: { // FilmstripMediaInfoItemViewHolder
                Preconditions.checkNotNull(e2, "e2");
                FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) target;
                // Flings are ignored while the details are disabled or a details fling is already
                // under way.
                if (holder.detailsEnabled && !holder.detailsFlinging) {
                    // Zero means the deceleration has not been loaded yet; it is read once from
                    // the holder's dimension and then cached.
                    if (holder.flingDeceleration == 0.0F) {
                        holder.flingDeceleration = holder.getDimension(2131427341);
                    }
                    holder.touchOnMap = false;
                    // Ordinals follow onScroll's handling: ordinal 0 is the state that an upward
                    // drag opens, 1 is the opened state that onScroll starts dragging from, and 2
                    // is dragging. Any other ordinal throws.
                    int ordinal = holder.detailsState.ordinal();
                    if (ordinal != 0) {
                        boolean isLandscape = holder.landscapeLayout;
                        View containerView = holder.detailsContainer;
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new IllegalStateHandler(0);
                            }
                            // A negative velocityY is an upward fling, because screen y grows
                            // downward. While the progress fraction is at most 0.999 the panel is
                            // not fully out yet, so it snaps open. Otherwise the fling carries on
                            // as a content fling and the state becomes OPENED.
                            if (velocityY < 0.0F) {
                                if (FilmstripMediaInfoItemViewHolder.getProgressFraction(holder) <= 0.999F) {
                                    String TAG = LogConfig.TAG;
                                    Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                            "onFling, fling to open media details");
                                    // The speed passed on grows with fling velocity, divided by
                                    // 3000: a velocity of -1500 px/s gives 0.5 and -6000 gives
                                    // 2.0.
                                    holder.openMediaDetails(true, true, Math.abs(velocityY) / 3000.0F);
                                    return true;
                                }
                                if (holder.touchOnDetails) {
                                    String TAG = LogConfig.TAG;
                                    if (LogConfig.debugEnabled) {
                                        Log.println(Log.VERBOSE, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                                "onFling, fling up on media details");
                                    }
                                } else {
                                    String TAG = LogConfig.TAG;
                                    if (LogConfig.debugEnabled) {
                                        Log.println(Log.VERBOSE, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                                "onFling, fling up");
                                    }
                                }
                                // Any property animation still running on the container is
                                // cancelled first, so it does not fight the fling that
                                // flingMediaDetails drives from the stored start time and
                                // velocity.
                                containerView.animate().cancel();
                                holder.flingStartTime = SystemClock.elapsedRealtime();
                                holder.flingVelocity = velocityY;
                                holder.flingMediaDetails();
                                holder.setDetailsState(MediaDetailsState.OPENED);
                                return true;
                            }
                            // A downward or zero-velocity fling on the landscape panel closes it
                            // only if the panel fits within the item height, leaving nothing to
                            // scroll. A taller panel flings its content instead.
                            if (isLandscape && holder.touchOnDetails) {
                                if (containerView.getHeight() <= holder.itemView.getHeight()) {
                                    String TAG = LogConfig.TAG;
                                    Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                            "onFling, fling to close media details");
                                    holder.closeMediaDetails(Math.abs(velocityY) / 3000.0F, true);
                                    return true;
                                }
                                String TAG = LogConfig.TAG;
                                if (LogConfig.debugEnabled) {
                                    Log.println(Log.VERBOSE, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                            "onFling, fling down on media details");
                                }
                                containerView.animate().cancel();
                                holder.flingStartTime = SystemClock.elapsedRealtime();
                                holder.flingVelocity = velocityY;
                                holder.flingMediaDetails();
                                holder.setDetailsState(MediaDetailsState.OPENED);
                                return true;
                            }
                            // The 1.001 tolerance allows for rounding at the fully open position.
                            // A panel dragged further than that is moved back to its default open
                            // position rather than being closed.
                            if (FilmstripMediaInfoItemViewHolder.getProgressFraction(holder) <= 1.001) {
                                String TAG = LogConfig.TAG;
                                Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                        "onFling, fling to close media details");
                                holder.closeMediaDetails(Math.abs(velocityY) / 3000.0F, true);
                                return true;
                            }
                            String TAG = LogConfig.TAG;
                            Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                    "onFling, fling to move to default media details position");
                            holder.openMediaDetails(true, true, Math.abs(velocityY) / 3000.0F);
                            return true;
                        }
                        // In the opened state only a landscape touch on the details reacts here. A
                        // downward fling closes the panel if its content was at the top when the
                        // gesture started: dragOffset above -1 means translationY was within one
                        // pixel of 0. Otherwise the content flings and the state is kept.
                        if (isLandscape && holder.touchOnDetails) {
                            if (velocityY > 0.0F && holder.dragOffset > -1.0F) {
                                String TAG = LogConfig.TAG;
                                Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                        "onFling, fling to close media details");
                                holder.closeMediaDetails(Math.abs(velocityY) / 3000.0F, true);
                                return true;
                            }
                            String TAG = LogConfig.TAG;
                            if (LogConfig.debugEnabled) {
                                Log.println(Log.VERBOSE, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                        "onFling, fling on media details");
                            }
                            containerView.animate().cancel();
                            holder.flingStartTime = SystemClock.elapsedRealtime();
                            holder.flingVelocity = velocityY;
                            holder.flingMediaDetails();
                            return true;
                        }
                    } else if (holder.mediaView.getViewMode() == MediaViewMode.FIT_INNER
                            && Math.abs(velocityY) > Math.abs(velocityX)
                            && velocityY < 0.0F
                            && holder.detailsEnabled) {
                        String TAG = LogConfig.TAG;
                        Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                "onFling, fling to open media details");
                        holder.openMediaDetails(true, true, Math.abs(velocityY) / 3000.0F);
                        return true;
                    }
                }
                return false;
            }

            case 3: { // MediaView
                Preconditions.checkNotNull(e2, "e2");
                MediaView view = (MediaView) target;
                if (view.userInputEnabled) {
                    String TAG = LogConfig.TAG;
                    if (LogConfig.debugEnabled) {
                        String tag = TaskUtils.galleryTag("MediaView");
                        String message = StringFormatter.concat("onFling, velocityX: ",
                                String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(velocityX)}, 1)),
                                ", velocityY: ",
                                String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(velocityY)}, 1)));
                        String text;
                        if (message == null || (text = message.toString()) == null) {
                            text = "null";
                        }
                        Log.println(Log.VERBOSE, tag, text);
                    }
                    // Media not in FIT_INNER mode starts a fling. The time and velocity are left
                    // in the view's fields, and the VSYNC-paced task is created only on the first
                    // fling and then rescheduled on each later one.
                    if (view.viewMode != MediaViewMode.FIT_INNER) {
                        view.pendingTimestamp = SystemClock.elapsedRealtime();
                        float[] velocity = view.scratchPoint;
                        velocity[0] = velocityX;
                        velocity[1] = velocityY;
                        if (view.pendingTask == null) {
                            SchedulingPolicy policy = SchedulingPolicy.VSYNC;
                            MediaFlingTask flingStep = new MediaFlingTask(view, 0);
                            ThreadLocal current = ThreadLocalHolder.local;
                            Handler handler = Preconditions.mainHandler();
                            view.pendingTask = new ScheduledRunnable(handler, policy, flingStep);
                        }
                        ScheduledRunnable flingTask = view.pendingTask;
                        Preconditions.requireNonNull(flingTask);
                        int defaultFlags = ScheduledRunnable.DEFAULT_FLAGS;
                        flingTask.schedule(0L);
                    }
                    Rect bounds = view.mediaDisplayBounds;
                    Rect viewport = view.viewportBounds;
                    // Each flag means the media already reaches that edge of the viewport and the
                    // fling pushes further toward it. Example: bounds.left 0, viewport.left 0 and
                    // velocityX 800 (moving right) give atLeft true.
                    boolean atLeft = bounds.left >= viewport.left && velocityX > 0.0F;
                    boolean atTop = bounds.top >= viewport.top && velocityY > 0.0F;
                    boolean atRight = bounds.right <= viewport.right && velocityX < 0.0F;
                    boolean atBottom = bounds.bottom <= viewport.bottom && velocityY < 0.0F;
                    boolean handled;
                    // A fling against an edge the media already reaches is offered to
                    // flingOnEdgeOfMediaListener; without a listener it counts as not handled.
                    if (atLeft || atTop || atRight || atBottom) {
                        if (LogConfig.debugEnabled) {
                            Log.println(Log.VERBOSE, TaskUtils.galleryTag("MediaView"), "onFling, fling on edge of media");
                        }
                        FlingOnEdgeOfMediaListener callback = view.flingOnEdgeOfMediaListener;
                        if (callback != null) {
                            handled = callback.onFlingOnEdge(view, velocityX, velocityY, atLeft, atTop, atRight, atBottom);
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                    if (handled) {
                        return true;
                    }
                    // If the listener did not consume the fling, it counts as consumed only while
                    // the fling task is scheduled. That may be a task left from an earlier fling
                    // when this one scheduled none.
                    ScheduledRunnable runningTask = view.pendingTask;
                    if (runningTask != null && runningTask.isScheduled()) {
                        return true;
                    }
                }
                return false;
            }

            default: return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        switch (type) {
            case 2: { // FilmstripMediaInfoItemViewHolder
                Preconditions.checkNotNull(event, "e");
                FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) target;
                // Ignored after a double tap in the same gesture, or while more than one pointer
                // is down.
                if (!holder.isScrolling && !holder.isMultiTouch) {
                    // The map flag is cleared so that the rest of this gesture no longer treats
                    // the touch as a map touch.
                    if (holder.touchOnMap) { // if we are above the map view
                        holder.touchOnMap = false;
                        InvalidatingView mapView = holder.mapView;
                        if (mapView != null) {
                            ScaleMode oldState = holder.mapMode;
                            ScaleMode newState;
                            // Toggles between the two zoom presets: DEFAULT goes to OVERVIEW, and
                            // any other mode goes back to DEFAULT.
                            switch (oldState) {
                                case DEFAULT:
                                    newState = ScaleMode.OVERVIEW;
                                    break;
                                default:
                                    newState = ScaleMode.DEFAULT;
                                    break;
                            }
                            holder.mapMode = newState;
                            IMapController controller = mapView.getController();
                            double zoomLevel = holder.mapMode.zoomLevel;
                            ((MapController) controller).setZoom(zoomLevel);
                            mapView.performHapticFeedback(0);// HapticFeedbackConstants.LONG_PRESS
                        }
                    } else {
                        // A long press anywhere other than the map is passed to mediaDragListener
                        // with the holder and the event.
                        Function2 func = holder.mediaDragListener;
                        if (func != null) {
                            Boolean handled = (Boolean) func.invoke(holder, event);
                        }
                    }
                }
                return;
            }

            default: super.onLongPress(event);
        }
    }

    @Override
    public boolean onScroll(
            MotionEvent e1,
            MotionEvent e2,
            float distanceX,
            float distanceY
    ) {
        switch (type) {
            case 0: { // MediaGridFragment
                Preconditions.checkNotNull(e2, "e2");
                MediaGridFragment fragment = (MediaGridFragment) target;
                // The ordinal of the grid's current view mode indexes mediaListViews, so each mode
                // has its own list view slot.
                int selectionMode = ((ViewMode2) fragment.getProperty(MediaGridFragment.viewModeKey)).ordinal();
                // Drag selection never starts while there is no list view for the mode, selection
                // is off, the first event is missing, several pointers are down, scrolling is
                // suppressed or the fast scroller is on.
                if (fragment.mediaListViews[selectionMode] == null
                        || fragment.getProperty(SelectableMediaListFragment.selectionMode) == SelectionMode.NONE
                        || e1 == null || e2.getPointerCount() > 1
                        || (Boolean) fragment.getProperty(MediaGridFragment.IS_SCROLL_SUPPRESSED)
                        || (Boolean) fragment.getProperty(MediaGridFragment.FastScrollerEnabledKey)) {
                    return false;
                }

                // Once isRestoring is set, every later scroll of the gesture drives
                // handleDragSelect with the finger's current position, and its result decides
                // whether the scroll is consumed.
                if (fragment.isRestoring) {
                    return fragment.handleDragSelect(e2.getX(), e2.getY());
                }
                // Drag selection starts only on a mostly horizontal move with an active touch id.
                // Example: distanceX 12 and distanceY 5 set the flag, and selection begins with
                // the next scroll event.
                if (!(Math.abs(distanceX) > Math.abs(distanceY))
                        || fragment.activeTouchId == -1) {
                    return false;
                }

                fragment.isRestoring = true;
                return true;
            }

            case 2: { // FilmstripMediaInfoItemViewHolder
                Preconditions.checkNotNull(e2, "e2");
                FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) target;
                FilmstripScrollCallback callback = holder.scrollCallback;
                // scrollCallback gets the first chance at the scroll; a true result ends handling
                // here.
                if (callback != null && (Boolean) callback.onScroll(holder, e1, e2, distanceX, distanceY)) {
                    return true;
                }
                // Multi-touch, a running details fling or disabled details leave the scroll
                // unconsumed.
                if (e2.getPointerCount() > 1
                        || holder.detailsFlinging
                        || !holder.detailsEnabled) {
                    return false;
                }

                holder.touchOnMap = false;
                boolean isLandscape = holder.landscapeLayout;
                View view = holder.itemView;
                ViewGroup containerView = holder.detailsContainer;
                switch (holder.detailsState.ordinal()) {
                    // Closed: only a mostly vertical upward drag on FIT_INNER media starts
                    // opening. The container is made visible, the starting state is remembered and
                    // the state becomes DRAGGING, and showGeoLocation runs before the first frame
                    // of the drag.
                    case 0: {
                        MediaViewMode mode = holder.mediaView.getViewMode();
                        if (mode != MediaViewMode.FIT_INNER
                                || !(Math.abs(distanceY) > Math.abs(distanceX))
                                || !(distanceY > 0.0f)
                                || !holder.detailsEnabled) {
                            return false;
                        }
                        String TAG = LogConfig.TAG;
                        Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "onScroll, start opening media details");
                        containerView.animate().cancel();
                        containerView.setVisibility(View.VISIBLE);
                        holder.dragStartState = holder.detailsState;
                        holder.setDetailsState(MediaDetailsState.DRAGGING);
                        holder.showGeoLocation();
                        break;
                    }

                    // Opened: only a mostly vertical scroll reacts.
                    case 1: {
                        if (!(Math.abs(distanceY) > Math.abs(distanceX))) {
                            return false;
                        }

                        containerView.animate().cancel();
                        // A landscape panel taller than the item scrolls its own content instead
                        // of being dragged. detailsOpenedCallback fires with true only once,
                        // because detailsOpenedFlag stays set after the first call.
                        if (isLandscape && holder.touchOnDetails && containerView.getHeight() > view.getHeight()) {
                            String TAG = LogConfig.TAG;
                            if (LogConfig.debugEnabled) {
                                Log.println(Log.VERBOSE, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "onScroll, scroll opened media details");
                            }
                            if (!holder.detailsOpenedFlag) {
                                holder.detailsOpenedFlag = true;
                                FilmstripItemCallback2 func2 = holder.detailsOpenedCallback;
                                if (func2 != null) {
                                    func2.invoke(holder, true);
                                }
                            }
                        } else {
                            String TAG = LogConfig.TAG;
                            Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "onScroll, start dragging opened media details");
                            holder.dragStartState = holder.detailsState;
                            holder.setDetailsState(MediaDetailsState.DRAGGING);
                        }
                        break;
                    }

                    case 2:
                        // already dragging
                        break;

                    default:
                        throw new IllegalStateHandler(0);
                }

                // Landscape drags slide the panel sideways with vertical finger motion. The new
                // translationX is clamped between 0 and the container width: width 400,
                // translationX 100 and distanceY 30 give 70, moving the panel in.
                if (isLandscape) {
                    MediaDetailsState state = holder.detailsState;
                    MediaDetailsState dragging = MediaDetailsState.DRAGGING;
                    if (state == dragging) {
                        float translation = Math.min(containerView.getWidth() - view.getWidth() * 0.0f, containerView.getTranslationX() - distanceY);
                        float newTranslation = Math.max(0.0f, translation);
                        containerView.setTranslationX(newTranslation);
                    } else {
                        // A landscape panel that is not dragging scrolls vertically within [item
                        // height - container height, 0]. Example: item 800 and container 1200
                        // allow -400 to 0.
                        float newTranslation = Math.max((float) view.getHeight() - containerView.getHeight(),
                                Math.min(0.0f, containerView.getTranslationY() - distanceY));
                        containerView.setTranslationY(newTranslation);
                    }
                } else {
                    // In portrait, translationY is clamped between 0 and the container's height,
                    // so the panel never rises above its resting top.
                    containerView.setTranslationY(Math.max(0.0f, Math.min(containerView.getHeight() - view.getHeight() * 0.0f, containerView.getTranslationY() - distanceY)));
                }

                // Every child gets the same alpha, the progress fraction clamped to [0,1], so
                // content fades in as the panel opens.
                for (int index = 0, count = containerView.getChildCount(); index < count; ++index) {
                    View child = containerView.getChildAt(index);
                    float progress = FilmstripMediaInfoItemViewHolder.getProgressFraction(holder);
                    float alpha = Math.max(0.0f, Math.min(1.0f, progress));
                    child.setAlpha(alpha);
                }

                // Runs after translation and alpha are set, followed by the scale update, and the
                // scroll is always consumed from here on.
                FilmstripMediaInfoItemViewHolder.applyDetailsTransform(holder, 0, 0, 7);
                holder.updateDetailsScale();
                return true;
            }

            case 3: { // MediaView
                Preconditions.checkNotNull(e2, "e2");
                MediaView view = (MediaView) target;
                int ordinal = view.viewMode.ordinal();
                // Media is panned only in view modes with ordinal 1 or 2, with user input enabled
                // and the media dimensions known.
                if ((ordinal == 1 || ordinal == 2)
                        && view.userInputEnabled
                        && !view.mediaDimensionUnavailable) {
                    String TAG = LogConfig.TAG;
                    // Distances are negated because they are previous minus current. Example:
                    // distanceX 5 means the finger moved left 5, so the bounds move by -5 and
                    // follow the finger.
                    int deltaX = -MathUtil.roundToIntExact(distanceX);
                    int deltaY = -MathUtil.roundToIntExact(distanceY);
                    Rect mediaDisplayBounds = view.mediaDisplayBounds;
                    mediaDisplayBounds.offset(deltaX, deltaY);
                    // The shifted bounds are clamped back into the viewport before being applied,
                    // so a pan cannot drag the media past the limits constrainToViewport enforces.
                    view.constrainToViewport(mediaDisplayBounds);
                    view.applyMediaDisplayBounds(mediaDisplayBounds);
                    return true;
                }
                return false;
            }

            default: return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        switch (type) {
            case 1: { // PhotoBookFilmstripFragment
                Preconditions.checkNotNull(event, "e");
                PhotoBookFilmstripFragment fragment = (PhotoBookFilmstripFragment) target;
                // A tap first hides visible controls, then toggles the details of the current
                // page.
                if ((Boolean) fragment.getProperty(FilmstripFragment.areControlsVisible)) {
                    fragment.hideControls(true);
                }

                FilmstripViewModel viewModel = (FilmstripViewModel) fragment.viewModel;
                Object viewHolder = null;
                if (viewModel != null) {
                    MediaInfo2 info = (MediaInfo2) viewModel.getProperty(FilmstripViewModel.currentMediaInfo);
                    if (info != null) {
                        // The current media's holder is found by key; when there is no view model,
                        // no current media or no matching holder, only the controls and the pass
                        // over all holders are affected.
                        viewHolder = FilmstripFragment.getViewHolderOrNull(fragment, new KeyEqualityPredicate(info, 0), FilmstripPhotoBookItemViewHolder.class);
                    }
                }

                FilmstripPhotoBookItemViewHolder viewObj = (FilmstripPhotoBookItemViewHolder) viewHolder;
                if (viewObj != null) {
                    PropertyKey detailsShownKey = PhotoBookFilmstripFragment.isDetailsShownProperty;
                    // The toggle uses the fragment's property, not the holder's own flag, and
                    // writes back the holder's resulting value so both agree.
                    viewObj.setDetailsShowing(!(Boolean) fragment.getProperty(detailsShownKey));
                    fragment.setProperty(detailsShownKey, viewObj.detailsShowing);
                }
                fragment.performOnViewHolders(new SwitchedFunction(16, fragment));
                return true;
            }

            case 2: { // FilmstripMediaInfoItemViewHolder
                Preconditions.checkNotNull(event, "e");
                FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) target;
                // A tap outside the details goes to lazyModeListener first; if that does not
                // consume it, the tap closes opened details at speed 1.0 and otherwise is ignored.
                if (!holder.touchOnDetails) {
                    Function1 func = holder.lazyModeListener;
                    if (func != null && ((Boolean) func.invoke(holder)).booleanValue()) {
                        return true;
                    }

                    if (holder.detailsState != MediaDetailsState.OPENED) {
                        return false;
                    }

                    holder.closeMediaDetails(1.0f, true);
                    return true;
                }

                // On the details panel only taps on the map do anything; the flag comes from
                // onDown and is cleared so it is used once.
                if (!holder.touchOnMap) {
                    return false;
                }

                holder.touchOnMap = false;
                MediaInfo2 info = (MediaInfo2) holder.getMediaInfo();
                String message = "null";
                if (info != null) {
                    GeoLocation geoLocation = info.getExif();
                    if (geoLocation != null) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            // Builds an Android geo URI with a query of latitude and longitude,
                            // for example geo:0,0?q=48.1,11.5, and hands it to any app that
                            // handles ACTION_VIEW.
                            intent.setData(Uri.parse("geo:0,0?q=" + geoLocation.latitude + "," + geoLocation.longitude));
                            holder.fragment.startActivity(intent);
                            return true;
                        } catch (Throwable throwable) {
                            String TAG = LogConfig.TAG;
                            String tag = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                            MediaKey mediaKey_1 = null;
                            MediaInfo2 info_1 = (MediaInfo2) holder.getMediaInfo();
                            if (info_1 != null) {
                                mediaKey_1 = info_1.getKey();
                            }
                            String text = StringFormatter.concat("onMediaDetailsGeoLocationMapViewClick, failed to open map for media ",
                                    mediaKey_1);
                            if (text != null) {
                                String textValue = text.toString();
                                if (textValue != null) {
                                    message = textValue;
                                }
                            }
                            Log.println(Log.ERROR, tag, message);
                            return false;
                        }
                    }
                }
                // Reached when there is no media info or no location; a warning is logged with the
                // media key, which may be null.
                String TAG = LogConfig.TAG;
                String tag = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                MediaKey mediaKey = null;
                MediaInfo2 media = (MediaInfo2) holder.getMediaInfo();
                if (media != null) {
                    mediaKey = media.getKey();
                }
                String text = StringFormatter.concat("onMediaDetailsGeoLocationMapViewClick, no geo-location of media ", mediaKey);
                if (text != null) {
                    String textValue = text.toString();
                    if (textValue != null) {
                        message = textValue;
                    }
                }
                Log.println(Log.WARN, tag, message);
                return false;
            }

            case 3: { // MediaView
                Preconditions.checkNotNull(event, "e");
                MediaView view = (MediaView) target;
                // Forwards the tap to singleTapListener and consumes it whether or not a listener
                // is set.
                Function2 func = view.singleTapListener;
                if (func != null) {
                    func.invoke(view, event);
                }
                return true;
            }

            default: return super.onSingleTapConfirmed(event);
        }
    }
}

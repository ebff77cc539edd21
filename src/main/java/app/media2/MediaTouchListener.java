/*
 * One View.OnTouchListener class serving four touch targets chosen by type: the filmstrip touch
 * controller, a filmstrip item holder, a generic touchable holder and a double-tap detector. The
 * filmstrip holder case is the largest. It tracks gesture state on the holder, optionally forwards
 * the stream to the inner media view and feeds the holder's gesture detector. When a drag of the
 * details panel ends, it settles the panel open or closed. Each branch reads and writes only its
 * own target.
 */
package app.media2;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function3;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaDetailsState;
import app.gallery.ui.TouchableViewHolder;
import app.gallery.ui.ViewUtilsKt;
import app.gesture.DoubleTapDetector;
import app.property.PropertyKey;
import app.protobuf.Preconditions;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.FilmstripItemCallback2;
import com.taltato.gallery.fragment.FilmstripTouchController;

public final class MediaTouchListener implements View.OnTouchListener {
    public final int type;
    public final Object target;

    public MediaTouchListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.type) {
            case 0:
                // Only ACTION_DOWN (0) matters here, and every event is consumed by returning
                // true.
                if (event.getAction() == 0) {
                    FilmstripTouchController filmstripTouchController = (FilmstripTouchController) this.target;
                    // While touchBlocked is set, the down event is only logged. Otherwise the
                    // loaded bitmap resource is closed and cleared, and touch blocking is turned
                    // off.
                    if (!filmstripTouchController.touchBlocked) {
                        ScopedResource scopedResource = filmstripTouchController.loadedBitmap;
                        if (scopedResource != null) {
                            scopedResource.close();
                        }
                        filmstripTouchController.loadedBitmap = null;
                        filmstripTouchController.setTouchBlocking(false);
                    } else {
                        String str = LogConfig.TAG;
                        String galleryTag = TaskUtils.galleryTag("ImageSegmentation");
                        String concat = "requestTouchBlocking, still dragging, ignore it";
                        Log.println(5, galleryTag, concat);
                    }
                }
                return true;
            case 1:
                FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder = (FilmstripMediaInfoItemViewHolder) this.target;
                filmstripMediaInfoItemViewHolder.getClass();
                Preconditions.checkNotNullParameter(view, "view");
                Preconditions.checkNotNullParameter(event, "e");
                int action4 = event.getAction();
                boolean z;
                // z marks the end of a gesture: true for ACTION_UP (1) or ACTION_CANCEL (3), false
                // for ACTION_DOWN and every other action.
                if (action4 != 0) {
                    if (action4 == 1 || action4 == 3) {
                        // An active hold ends with the gesture; the hold callback gets FALSE once
                        // because isHolding is cleared first.
                        if (filmstripMediaInfoItemViewHolder.isHolding) {
                            filmstripMediaInfoItemViewHolder.isHolding = false;
                            FilmstripItemCallback2 filmstripItemCallback2 = filmstripMediaInfoItemViewHolder.holdStateCallback;
                            if (filmstripItemCallback2 != null) {
                                filmstripItemCallback2.invoke(filmstripMediaInfoItemViewHolder, Boolean.FALSE);
                            }
                        }
                        z = true;
                    } else {
                        // Moves and pointer events only record that a second finger appeared;
                        // isMultiTouch stays true until the next down.
                        if (event.getPointerCount() > 1) {
                            filmstripMediaInfoItemViewHolder.isMultiTouch = true;
                        }
                        z = false;
                    }
                } else {
                    // A new gesture resets per-gesture flags. Events go to the media view only
                    // when the details panel is CLOSED, and wasDetailsOpen remembers whether it
                    // was not.
                    filmstripMediaInfoItemViewHolder.isTouching = true;
                    MediaDetailsState detailsState = filmstripMediaInfoItemViewHolder.detailsState;
                    filmstripMediaInfoItemViewHolder.dispatchingToMediaView = detailsState == MediaDetailsState.CLOSED;
                    filmstripMediaInfoItemViewHolder.isScrolling = false;
                    filmstripMediaInfoItemViewHolder.wasDetailsOpen = detailsState != MediaDetailsState.CLOSED;
                    filmstripMediaInfoItemViewHolder.isMultiTouch = false;
                    z = false;
                }
                // Unlike isMultiTouch, this reflects only the current event's pointer count.
                filmstripMediaInfoItemViewHolder.hasMultiplePointers = event.getPointerCount() > 1;
                Function3 callback32 = filmstripMediaInfoItemViewHolder.touchFilter;
                // With no touch filter installed, nothing is filtered.
                boolean filtered = callback32 != null ? ((Boolean) callback32.invoke(filmstripMediaInfoItemViewHolder, view, event)).booleanValue() : false;
                View mediaView = filmstripMediaInfoItemViewHolder.mediaView;
                // A filtered event stops forwarding to the media view and sends it a cancel, so it
                // is not left mid-gesture; the gesture detector does not see filtered events.
                if (filtered) {
                    if (filmstripMediaInfoItemViewHolder.dispatchingToMediaView) {
                        String str2 = LogConfig.TAG;
                        String galleryTag2 = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                        String msg = "cancelDispatchingTouchEventsToMediaView";
                        Log.println(5, galleryTag2, msg);
                        filmstripMediaInfoItemViewHolder.dispatchingToMediaView = false;
                        ViewUtilsKt.cancelTouch(mediaView);
                    }
                } else if (z) {
                    // End events always reach the gesture detector so it can finish its gesture;
                    // other events skip it while the fragment's touch-blocking property is true.
                    filmstripMediaInfoItemViewHolder.gestureDetector.onTouchEvent(event);
                } else {
                    PropertyKey propertyKey = FilmstripFragment.touchBlockingKey;
                    if (!((Boolean) filmstripMediaInfoItemViewHolder.fragment.getProperty(propertyKey)).booleanValue()) {
                        filmstripMediaInfoItemViewHolder.gestureDetector.onTouchEvent(event);
                    }
                }
                // Forwarding includes the end event itself. After it, forwarding stops until the
                // next down that starts with details closed.
                if (filmstripMediaInfoItemViewHolder.dispatchingToMediaView) {
                    if (event.getAction() == 0) {
                        String str3 = LogConfig.TAG;
                        String galleryTag3 = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                        String msg2 = "onTouch, start dispatching touch events to media view";
                        Log.println(3, galleryTag3, msg2);
                    }
                    mediaView.dispatchTouchEvent(event);
                    if (z) {
                        String str4 = LogConfig.TAG;
                        String galleryTag4 = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                        String msg3 = "onTouch, stop dispatching touch events to media view";
                        Log.println(3, galleryTag4, msg3);
                        filmstripMediaInfoItemViewHolder.dispatchingToMediaView = false;
                    }
                }
                // Settling runs only at gesture end, while the details panel is DRAGGING and no
                // fling has started (flingStartTime not above zero).
                if (z && filmstripMediaInfoItemViewHolder.detailsState == MediaDetailsState.DRAGGING && filmstripMediaInfoItemViewHolder.flingStartTime <= 0L) {
                    String str5 = LogConfig.TAG;
                    String galleryTag5 = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                    String msg4 = "onTouch, stop dragging media details";
                    Log.println(5, galleryTag5, msg4);
                    // The threshold depends on the drag's start state: ordinal 0 opens at progress
                    // 0.25 or more, and ordinal 1 needs 0.75. At progress 0.5 a drag from ordinal
                    // 0 opens while one from ordinal 1 closes; other ordinals are left as they
                    // are.
                    int ordinal = filmstripMediaInfoItemViewHolder.dragStartState.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            if (FilmstripMediaInfoItemViewHolder.getProgressFraction(filmstripMediaInfoItemViewHolder) >= 0.75f) {
                                FilmstripMediaInfoItemViewHolder.openMediaDetails(filmstripMediaInfoItemViewHolder, 2);
                            } else {
                                filmstripMediaInfoItemViewHolder.closeMediaDetails(1.0f, true);
                            }
                        }
                    } else if (FilmstripMediaInfoItemViewHolder.getProgressFraction(filmstripMediaInfoItemViewHolder) >= 0.25f) {
                        FilmstripMediaInfoItemViewHolder.openMediaDetails(filmstripMediaInfoItemViewHolder, 2);
                    } else {
                        filmstripMediaInfoItemViewHolder.closeMediaDetails(1.0f, true);
                    }
                }
                // isTouching is cleared last so the steps above still see the gesture as ongoing.
                if (z) {
                    filmstripMediaInfoItemViewHolder.isTouching = false;
                }
                return true;
            case 2:
                TouchableViewHolder touchableViewHolder = (TouchableViewHolder) this.target;
                // The latest event is stored before the callback runs, even when no callback is
                // set.
                touchableViewHolder.lastTouchEvent = event;
                Function3 callback33 = touchableViewHolder.touchListener;
                if (callback33 != null) {
                    Preconditions.checkNotNull(view);
                    Preconditions.checkNotNull(event);
                    // The callback's Boolean decides whether the event is consumed; with no
                    // callback, it is not consumed.
                    return (Boolean) callback33.invoke(touchableViewHolder, view, event);
                }
                break;
            default:
                DoubleTapDetector doubleTapDetector = (DoubleTapDetector) this.target;
                doubleTapDetector.getClass();
                // Only ACTION_UP (1) counts as a tap. armed is cleared when the previous tap is
                // more than 300 ms ago or lies in the future, so onTap sees armed true only for a
                // quick second tap. Taps at 1000 and 1200 ms give a gap of 200 and keep it armed;
                // afterwards armed is set and the time stored for the next tap.
                if (event.getAction() == 1) {
                    long jCurrentTimeMillis = System.currentTimeMillis() - doubleTapDetector.lastTapTime;
                    if (!(jCurrentTimeMillis >= 0 && jCurrentTimeMillis <= 300)) {
                        doubleTapDetector.armed = false;
                    }
                    doubleTapDetector.onTap();
                    doubleTapDetector.armed = true;
                    doubleTapDetector.lastTapTime = System.currentTimeMillis();
                }
                break;
        }
        // Returning false leaves the event to the view's own touch handling.
        return false;
    }
}

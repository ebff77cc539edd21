/*
 * Forwards touch events in one of two ways chosen by index. With 0 it drives the explore
 * fragment's scroll state: a down event stores the start point in two FloatRefs and cancels
 * pending scroll runnables, move events mark scrolling once motion is mostly vertical, and up or
 * cancel schedules the follow-up runnables; every event is then passed on to the fragment's
 * scrollView. Any other index feeds a ViewPager2 and then a GestureDetector. Both paths return
 * true, so the touched view's own touch handling never runs.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.event.AppPrefs;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.jvm.internal.Ref.FloatRef;
import app.protobuf.Preconditions;

/**
 * The three Object fields are cast per branch: for index 0 they are the ExploreFragment and the
 * last x and y FloatRefs; otherwise the ViewPager2, the FilmstripFragment used only for its log
 * tag, and the GestureDetector.
 */
public final class FilmstripTouchListener implements View.OnTouchListener {
    public final int index;
    public final Object target;
    public final Object state;
    public final Object detector;

    public FilmstripTouchListener(Object obj, Object obj2, Object obj3, int index) {
        this.index = index;
        this.target = obj;
        this.state = obj2;
        this.detector = obj3;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.index) {
            case 0:
                AppPrefs prefs = ExploreFragment.SCROLLED_PROPERTY;
                int action = motionEvent.getAction();
                FloatRef floatRef = (FloatRef) this.state;
                FloatRef floatRef2 = (FloatRef) this.detector;
                ExploreFragment exploreFragment = (ExploreFragment) this.target;
                // Action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel; any other
                // action only reaches the forwarding below.
                if (action != 0) {
                    PropertyKey propertyKey = ExploreFragment.IS_USER_SCROLLING_PROPERTY;
                    PropertyKey propertyKey2 = ExploreFragment.IS_SCROLLING_PROPERTY;
                    if (action != 1 && action != 3) {
                        // Once IS_SCROLLING is true, move events stop updating the stored point,
                        // so the direction test runs only until scrolling has started.
                        if (action == 2 && !((Boolean) exploreFragment.getProperty(propertyKey2)).booleanValue()) {
                            float x = motionEvent.getX();
                            float y = motionEvent.getY();
                            // Deltas are taken from the previous move or the down point; for
                            // example (10, 10) to (12, 25) gives dx 2 and dy 15, so scrolling
                            // starts, while (10, 10) to (30, 15) leaves it off.
                            float dx = x - floatRef.element;
                            float dy = y - floatRef2.element;
                            floatRef.element = x;
                            floatRef2.element = y;
                            // Mostly vertical movement starts scrolling
                            if (!((Boolean) exploreFragment.getProperty(propertyKey2)).booleanValue() && Math.abs(dy) > Math.abs(dx)) {
                                Boolean bool = Boolean.TRUE;
                                exploreFragment.setProperty(propertyKey2, bool);
                                exploreFragment.setProperty(propertyKey, bool);
                            }
                        }
                    } else {
                        exploreFragment.isAwaitingRefresh = false;
                        if (((Boolean) exploreFragment.getProperty(propertyKey)).booleanValue()) {
                            // Both runnables are created on first need and then reused; the
                            // updater is posted with no delay and the animator after 100 ms.
                            if (exploreFragment.scrollUpdater == null) {
                                exploreFragment.scrollUpdater = new ScheduledRunnable(new ExploreVisibilityRunnable(exploreFragment, 4));
                            }
                            ScheduledRunnable scheduledRunnable = exploreFragment.scrollUpdater;
                            Preconditions.checkNotNull(scheduledRunnable);
                            int defaultDelay = ScheduledRunnable.DEFAULT_DELAY;
                            scheduledRunnable.postIfAbsent(0L);
                        }
                        if (((Boolean) exploreFragment.getProperty(propertyKey2)).booleanValue()) {
                            if (exploreFragment.scrollAnimator == null) {
                                exploreFragment.scrollAnimator = new ScheduledRunnable(new ExploreVisibilityRunnable(exploreFragment, 5));
                            }
                            ScheduledRunnable scheduledRunnable2 = exploreFragment.scrollAnimator;
                            Preconditions.checkNotNull(scheduledRunnable2);
                            scheduledRunnable2.postIfAbsent(100L);
                        }
                    }
                } else {
                    // A new touch cancels any runnables still pending from the previous gesture
                    // before the start point is recorded.
                    exploreFragment.isAwaitingRefresh = true;
                    ScheduledRunnable scheduledRunnable3 = exploreFragment.scrollAnimator;
                    if (scheduledRunnable3 != null) {
                        scheduledRunnable3.cancel();
                    }
                    ScheduledRunnable scheduledRunnable4 = exploreFragment.scrollUpdater;
                    if (scheduledRunnable4 != null) {
                        scheduledRunnable4.cancel();
                    }
                    floatRef.element = motionEvent.getX();
                    floatRef2.element = motionEvent.getY();
                }
                View view2 = exploreFragment.scrollView;
                if (view2 != null) {
                    view2.dispatchTouchEvent(motionEvent);
                }
                return true;
            default:
                ViewPager2 viewPager2 = (ViewPager2) this.target;
                PropertyKey key = FilmstripFragment.areControlsVisible;
                // A failure inside the pager's dispatch is logged and swallowed so that the
                // gesture detector below still receives the event.
                try {
                    viewPager2.dispatchTouchEvent(motionEvent);
                } catch (Throwable th) {
                    String str = LogConfig.TAG;
                    Log.e(TaskUtils.galleryTag(((FilmstripFragment) this.state).getLogTag()), "Error occurred while dispatching touch event to media view pager", th);
                }
                GestureDetector gestureDetector = (GestureDetector) this.detector;
                gestureDetector.onTouchEvent(motionEvent);
                return true;
        }
    }
}

/*
 * Turns vertical scroll changes of an explore view into fragment property updates and scroll
 * events. Each call clamps the previous and new positions through the fragment and remembers the
 * raw new one. While a refresh is awaited or scrolling is already flagged, it raises the scrolling
 * flags and dispatches the clamped delta. It then schedules the scroll animator when no refresh is
 * pending, and always publishes the clamped position.
 */
package com.taltato.gallery.fragment;

import app.protobuf.RecycledObjects;
import app.gallery.ui.PooledObject;
import app.task.ScheduledRunnable;
import app.property.PropertyKey;
import app.event.AppPrefs;

import android.view.View;

import java.util.ArrayList;

public final class ExploreScrollListener implements View.OnScrollChangeListener {

    public final ExploreFragment fragment;
    public int lastScrollY;

    public ExploreScrollListener(ExploreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollChange(View v, int left, int top, int right, int bottom) {
        // The previous position comes from lastScrollY, which starts at 0, rather than from the
        // old-scroll arguments of the callback.
        int previousY = lastScrollY;
        AppPrefs scrollKey = ExploreFragment.SCROLLED_PROPERTY;
        ExploreFragment fragment = this.fragment;

        int previousClamped = fragment.clampScrollY(previousY);
        int currentClamped = fragment.clampScrollY(top);

        lastScrollY = top;
        // Scrolling is flagged here only when a refresh is awaited or a scroll is already flagged.
        if (top != previousY && (fragment.isAwaitingRefresh || (Boolean) fragment.getProperty(ExploreFragment.IS_SCROLLING_PROPERTY))) {
            Boolean enabled = Boolean.TRUE;
            fragment.putPropertyValue(ExploreFragment.IS_SCROLLING_PROPERTY, enabled);

            PropertyKey userScrollKey = ExploreFragment.IS_USER_SCROLLING_PROPERTY;
            // On the first scroll during an awaited refresh, any pending scrollUpdater is
            // cancelled and the user-scrolling flag is set.
            if (!(Boolean) fragment.getProperty(userScrollKey) && fragment.isAwaitingRefresh) {
                ScheduledRunnable updater = fragment.scrollUpdater;

                if (updater != null) {
                    updater.cancel();
                }
                fragment.putPropertyValue(userScrollKey, enabled);
            }

            // The delta uses clamped values. If clampScrollY leaves 40 and 70 unchanged, 30 is
            // dispatched; if both clamp to the same bound, nothing is sent.
            int delta = currentClamped - previousClamped;
            if (delta != 0) {
                ArrayList deltaPool = PooledObject.pool;

                ((Boolean) fragment.getProperty(userScrollKey)).getClass();

                PooledObject entry = RecycledObjects.obtain(delta);
                try {
                    fragment.dispatchEvent(ExploreFragment.SCROLLED_PROPERTY, entry);
                }
                finally {
                    // Recycling in finally returns the pooled entry even when dispatch throws.
                    entry.recycle();
                }
            }
        }

        if (!fragment.isAwaitingRefresh && (Boolean) fragment.getProperty(ExploreFragment.IS_SCROLLING_PROPERTY)) {
            ScheduledRunnable animator = fragment.scrollAnimator;
            if (animator != null) {
                animator.schedule(100L);
            }
        }
        fragment.putPropertyValue(ExploreFragment.SCROLL_Y_PROPERTY, (float) currentClamped);
    }

}

/*
 * Reacts to view layout changes on behalf of one fragment, chosen by a mode fixed at construction.
 * Each mode acts only when the edges it cares about moved. Vertical moves trigger a scroll restore
 * or a padding update, a move of the bottom edge alone triggers the media set list padding, and a
 * move of any edge pauses the fragment and schedules a layout-ready step. Every mode except 1
 * casts the stored fragment to a specific type, so a fragment of the wrong type fails with a
 * ClassCastException.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.filter.ViewMode2;
import app.event.AppPrefs;
import app.property.PropertyKey;
import app.property.ChainedPropertyRef;

/**
 * Layout change handling shared by several fragments; {@code mode} selects the fragment served.
 */
public final class MediaFragmentLayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * Mode 0 expects a FaceGroupMediaSetGridFragment, 2 a MediaGridFragment and 3 a
     * MediaSetSelectionFragment. Mode 1 works on any Fragment, and every other value expects a
     * SceneGroupMediaSetGridFragment.
     */
    public final int mode;
    public final Fragment fragment;

    public MediaFragmentLayoutChangeListener(Fragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Fragment fragment = this.fragment;
        switch (this.mode) {
            case 0: {
                PropertyKey groupProperty = FaceGroupMediaSetGridFragment.groupProperty;
                // A purely horizontal change is ignored; only a changed top or bottom posts the
                // scroll restore task.
                if (top != oldTop || bottom != oldBottom) {
                    ((FaceGroupMediaSetGridFragment) fragment).scrollRestoreTask.postIfAbsent(-1L);
                }
                return;
            }
            case 1: {
                ChainedPropertyRef chainedPropertyRef = Fragment.recycledViewPool;
                // A layout pass that leaves all four edges unchanged does nothing, so repeated
                // layouts with the same bounds neither pause the fragment again nor reschedule.
                if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
                    fragment.setPaused(true);
                    fragment.scheduleLayoutReady();
                }
                return;
            }
            case 2: {
                AppPrefs appPrefs = MediaGridFragment.appPrefs;
                if (top != oldTop || bottom != oldBottom) {
                    PropertyKey viewModeKey = MediaGridFragment.viewModeKey;
                    MediaGridFragment mediaGridFragment = (MediaGridFragment) fragment;
                    // Only the list view for the current view mode is padded: the array is indexed
                    // by the enum ordinal, and a slot that is still null is skipped.
                    ViewMode2 viewMode = (ViewMode2) mediaGridFragment.getPropertyValue(viewModeKey);
                    int ordinal = viewMode.ordinal();
                    RecyclerView recyclerView = mediaGridFragment.mediaListViews[ordinal];
                    if (recyclerView != null) {
                        mediaGridFragment.updateMediaListPadding(viewMode, recyclerView);
                    }
                }
                return;
            }
            case 3: {
                PropertyKey selectionProperty = MediaSetSelectionFragment.selectionProperty;
                // Only the bottom edge matters here, so a change of the top alone leaves the
                // padding as it is.
                if (bottom != oldBottom) {
                    ((MediaSetSelectionFragment) fragment).updateMediaSetListPadding();
                }
                return;
            }
            // Every mode value outside 0 to 3 lands here, so any unexpected value is treated as a
            // SceneGroupMediaSetGridFragment and cast to it.
            default: {
                PropertyKey groupProperty = SceneGroupMediaSetGridFragment.groupProperty;
                if (top != oldTop || bottom != oldBottom) {
                    ((SceneGroupMediaSetGridFragment) fragment).scrollRestoreTask.postIfAbsent(-1L);
                }
                return;
            }
        }
    }
}

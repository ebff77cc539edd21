/*
 * Reacts to four-argument property-change callbacks for a MediaSearchFragment, where classId picks
 * the branch and each branch returns Unit. The second argument is a PropertyKey and the third and
 * fourth are the old and new values. Branch 0 handles view-mode transitions by closing a shown
 * filmstrip and leaving or entering search, and branches 1 to 6 refresh the footer menu on boolean
 * changes. Branch 7 shows or hides the search text view, and the default branch schedules or
 * flushes the fragment's timers when a flag turns on or off. Views and timers live on the shared
 * fragment, so branches only touch them when those fields are set.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;

import app.entry.callbacks.ViewMode;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

public final class MediaSearchStateCallback implements Function4 {
    /**
     * Selects the invoke branch: 0 to 7 have their own cases and any other value takes the timer
     * branch.
     */
    public final int classId;
    public final MediaSearchFragment fragment;

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        int i = 0;
        Unit unit = Unit.INSTANCE;
        MediaSearchFragment fragment = this.fragment;
        switch (this.classId) {
            case 0:
                EntryActivity entryActivity = (EntryActivity) obj;
                PropertyKey p1 = (PropertyKey) obj2;
                ViewMode old = (ViewMode) obj3;
                ViewMode newValue = (ViewMode) obj4;
                PropertyKey propertyKey = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p1, "<unused var>");
                Intrinsics.checkNotNullParameter(old, "oldValue");
                Intrinsics.checkNotNullParameter(newValue, "newValue");
                // Leaving MEDIA_SET_FILMSTRIP while the filmstrip is still shown removes it and
                // restores search state; with a null filmstripFragment nothing is removed or
                // restored.
                if (old == ViewMode.MEDIA_SET_FILMSTRIP && fragment.isFilmstripVisible()) {
                    FilmstripFragment filmstripFragment = fragment.filmstripFragment;
                    if (filmstripFragment != null) {
                        fragment.removeFilmstrip(filmstripFragment);
                        fragment.restoreSearchState();
                    }
                }
                // Leaving MEDIA_SEARCH takes priority: the search-state task runs at once, then a
                // MediaGridFragmentCallback with classId 3 is posted. hideMediaSearch runs only
                // when the old mode was not MEDIA_SEARCH and the new one is.
                if (old == ViewMode.MEDIA_SEARCH) {
                    fragment.searchStateTask.runImmediately();
                    fragment.postAction(new MediaGridFragmentCallback(fragment, 3));
                } else if (newValue == ViewMode.MEDIA_SEARCH) {
                    fragment.hideMediaSearch();
                }
                return unit;
            case 1:
                SelectableMediaListViewModel selectableMediaListViewModel = (SelectableMediaListViewModel) obj;
                PropertyKey p12 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey2 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p12, "<unused var>");
                fragment.updateFooterMenu(false);
                return unit;
            case 2:
                SelectableMediaListViewModel selectableMediaListViewModel2 = (SelectableMediaListViewModel) obj;
                PropertyKey p13 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey3 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p13, "<unused var>");
                fragment.updateFooterMenu(false);
                return unit;
            case 3:
                SelectableMediaListViewModel selectableMediaListViewModel3 = (SelectableMediaListViewModel) obj;
                PropertyKey p14 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey4 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p14, "<unused var>");
                fragment.updateFooterMenu(false);
                return unit;
            case 4:
                SelectableMediaListViewModel selectableMediaListViewModel4 = (SelectableMediaListViewModel) obj;
                PropertyKey p15 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey5 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p15, "<unused var>");
                fragment.updateFooterMenu(false);
                return unit;
            case 5:
                SelectableMediaListViewModel selectableMediaListViewModel5 = (SelectableMediaListViewModel) obj;
                PropertyKey p16 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey6 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p16, "<unused var>");
                fragment.updateFooterMenu(false);
                return unit;
            case 6:
                SelectableMediaListViewModel selectableMediaListViewModel6 = (SelectableMediaListViewModel) obj;
                PropertyKey p17 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey7 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p17, "<unused var>");
                fragment.updateFooterMenu(false);
                return unit;
            case 7:
                MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) obj;
                PropertyKey p18 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                // A true value hides searchTextView with 8 (View.GONE); false keeps i at 0
                // (View.VISIBLE) and shows it.
                boolean booleanValue = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey8 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p18, "<unused var>");
                View view = fragment.searchTextView;
                if (view != null) {
                    if (booleanValue) {
                        i = 8;
                    }
                    view.setVisibility(i);
                }
                return unit;
            default:
                MediaSearchViewModel mediaSearchViewModel2 = (MediaSearchViewModel) obj;
                PropertyKey p19 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue2 = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey9 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(p19, "<unused var>");
                if (booleanValue2) {
                    // keywordsHideTimer is created on first use and reused afterwards; the
                    // hint-hide timer is cancelled so only the keywords hide is pending, scheduled
                    // 500 ms out, and the toolbar is made visible.
                    if (fragment.keywordsHideTimer == null) {
                        fragment.keywordsHideTimer = new ScheduledRunnable(new MediaSearchRunnable(fragment, 2));
                    }
                    ScheduledRunnable scheduledRunnable = fragment.hintHideTimer;
                    if (scheduledRunnable != null) {
                        scheduledRunnable.cancel();
                    }
                    ScheduledRunnable scheduledRunnable2 = fragment.keywordsHideTimer;
                    Intrinsics.checkNotNull(scheduledRunnable2);
                    scheduledRunnable2.schedule(500L);
                    fragment.updateToolbarVisibility(true);
                } else {
                    // When the flag turns false, any pending result refresh runs at once instead
                    // of waiting.
                    ScheduledRunnable scheduledRunnable3 = fragment.resultRefreshTimer;
                    if (scheduledRunnable3 != null) {
                        scheduledRunnable3.runImmediately();
                    }
                }
                // On both paths the hint timer is posted through tryPostNow, after the
                // branch-specific timer work.
                ScheduledRunnable.tryPostNow(fragment.getHintTimer());
                return unit;
        }
    }

    public MediaSearchStateCallback(MediaSearchFragment mediaSearchFragment, int i) {
        this.classId = i;
        this.fragment = mediaSearchFragment;
    }
}

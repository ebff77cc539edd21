/*
 * A Runnable that acts on its target according to kind, casting the target to the type each case
 * needs. Kind 0 shows hide or unhide progress on a MediaFragment, and kind 1 clears focus from an
 * AutoCompleteTextView. Kind 2 sets a MediaSetSelectionFragment's user-scrolling flag to false.
 * Any other kind moves a PhotoBookFilmstripFragment's pager to the view model's current position.
 */
package com.taltato.gallery.fragment;

import android.widget.AutoCompleteTextView;

import androidx.viewpager2.widget.ViewPager2;

import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaSetFilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;

import app.collection.LogConfig;
import app.property.PropertyKey;
import app.property.ChainedPropertyRef;

public final class FragmentRunnable implements Runnable {

    public final int kind;
    /**
     * Must match kind, because each case casts it without a check.
     */
    public final Object target;

    public FragmentRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (kind) {
            case 0:
                ChainedPropertyRef scope = MediaFragment.mediaScope;
                MediaFragment fragment = (MediaFragment) target;
                MediaViewModel viewModel = (MediaViewModel) fragment.viewModel;
                // Hiding is checked first, so when both flags are true only the hiding progress is
                // shown.
                if (viewModel != null && (Boolean) viewModel.getValue(MediaViewModel.isHidingMediaProperty)) {
                    MediaFragment.showDrareViaSettingProgress(fragment, true);
                    return;
                }
                MediaViewModel viewModel2 = (MediaViewModel) fragment.viewModel;
                if (viewModel2 != null && (Boolean) viewModel2.getValue(MediaViewModel.isUnhidingMediaProperty)) {
                    MediaFragment.showDrareViaSettingProgress(fragment, false);
                    return;
                }
                String tag = LogConfig.TAG;
                // With neither flag set, or with no view model, only a warning is logged.
                app.util.StringFormatter.log(fragment, 5, "onSettingDrareViaStarted, unknown operation");
                return;

            case 1:
                AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) target;
                autoCompleteTextView.clearFocus();
                return;

            case 2:
                PropertyKey key = MediaSetSelectionFragment.isUserScrollingMediaSetListView;
                // Clears the flag after scrolling has stopped.
                Boolean value = Boolean.FALSE;
                ((MediaSetSelectionFragment) target).putPropertyValue(key, value);
                return;

            // Handles every kind above 2.
            default:
                key = PhotoBookFilmstripFragment.isDetailsShownProperty;
                PhotoBookFilmstripFragment fragment2 = (PhotoBookFilmstripFragment) target;
                ViewPager2 viewPager = fragment2.mediaViewPager;
                // Without a pager there is nothing to move.
                if (viewPager != null) {
                    MediaSetFilmstripViewModel viewModel3 = (MediaSetFilmstripViewModel) fragment2.requireViewModel();
                    int value2 = ((Number) viewModel3.getValue(FilmstripViewModel.currentMediaPosition)).intValue();
                    // With false, the pager jumps straight to the item instead of scrolling
                    // smoothly.
                    viewPager.setCurrentItem(value2, false);
                }
        }
    }
}

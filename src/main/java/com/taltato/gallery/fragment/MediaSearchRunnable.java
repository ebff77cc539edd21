/*
 * Runs one of ten small UI updates on a MediaSearchFragment, chosen by the action id given at
 * construction, so one Runnable class can be posted for each task. The branches read and write the
 * fragment's views, flags and view model (its keyword and suggestion lists). They cover the
 * toolbar closing flag, result hints, loading search header holders, moving focus and showing the
 * soft keyboard. They also set the visibility of the search bar, clear button, hint text and
 * suggestion list. Any action id outside 0 to 8 runs the default branch.
 */
package com.taltato.gallery.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.protobuf.Preconditions;
import app.collection.ObservableList;
import app.entry.callbacks.ViewMode;
import kotlin.enums.EnumEntries;
import app.gallery.filter.ViewMode2;
import java.util.Iterator;
import app.property.PropertyKey;
import app.util.StringFormatter;
import app.entry.callbacks.SheetState;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.view.ToolbarContainer;

public final class MediaSearchRunnable implements Runnable {
    /**
     * Selects the branch that run() takes; 0 to 8 have their own cases and any other value runs
     * the default.
     */
    public final int actionId;
    public final MediaSearchFragment fragment;

    public MediaSearchRunnable(MediaSearchFragment mediaSearchFragment, int i) {
        this.actionId = i;
        this.fragment = mediaSearchFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Starts as View.GONE (8) and is shared by cases 6 and 8, which set it to View.VISIBLE (0)
        // only when their condition holds.
        int i = 8;
        InputMethodManager inputMethodManager;
        switch (this.actionId) {
            case 0:
                MediaSearchFragment mediaSearchFragment = this.fragment;
                ToolbarContainer toolbarContainer = mediaSearchFragment.toolbarContainer;
                // A missing toolbar container counts as not expanded. When not expanded and the
                // header property is exactly Boolean.FALSE, the toolbar is shown and the closing
                // flag set. When expanded, the flag is cleared. In any other case the flag keeps
                // its value.
                if ((toolbarContainer == null ? null : toolbarContainer.getState()) != SheetState.EXPANDED) {
                    if (Preconditions.areEqual(mediaSearchFragment.getPropertyValue(MediaGridFragment.HEADER_KEY), Boolean.FALSE)) {
                        mediaSearchFragment.updateToolbarVisibility(true);
                        mediaSearchFragment.isSearchClosing = true;
                        return;
                    }
                    return;
                }
                mediaSearchFragment.isSearchClosing = false;
                return;
            case 1:
                // The pending hint timer is cancelled before the hint is updated with true; the
                // default branch makes the same update with false.
                this.fragment.getHintTimer().cancel();
                this.fragment.updateResultHint(true);
                return;
            case 2:
                MediaSearchFragment.Companion companion2 = MediaSearchFragment.Companion;
                EnumEntries entries = ViewMode2.ENTRIES;
                // Walks every ViewMode2 entry, getting or creating one header holder per mode.
                Iterator iterator = StringFormatter.iteratorOf(entries, entries);
                while (iterator.hasNext()) {
                    MediaSearchHeaderHolder mediaSetItem = (MediaSearchHeaderHolder) this.fragment.getOrCreateViewModel((ViewMode2) iterator.next(), new FilmstripHolderAction2(11), MediaSearchHeaderHolder.class);
                    // The loaded flag is set before load() is called, so a later run of this
                    // branch skips a holder already loaded; a null holder is skipped too.
                    if (mediaSetItem != null && !mediaSetItem.loaded) {
                        mediaSetItem.loaded = true;
                        mediaSetItem.load();
                    }
                    RecyclerView mediaListView = this.fragment.getMediaListView();
                    if (mediaListView != null) {
                        RecyclerView.Adapter adapter = mediaListView.getAdapter();
                        if (adapter != null) {
                            // Runs once per mode and marks only the item at position 0 as changed,
                            // so the header row is rebound.
                            adapter.notifyItemRangeChanged(0, 1, null);
                        }
                    }
                }
                return;
            case 3:
                MediaSearchFragment.Companion companion3 = MediaSearchFragment.Companion;
                View mediaListView2 = this.fragment.getMediaListView();
                // Focus stays where it is when there is no list view.
                if (mediaListView2 != null) {
                    mediaListView2.requestFocus();
                    return;
                }
                return;
            case 4:
                View view = this.fragment.searchTextView;
                // Focus moves to the search field only when it exists and is View.VISIBLE (0); a
                // hidden or gone field is left alone.
                if (view != null && view.getVisibility() == 0) {
                    View view2 = this.fragment.searchTextView;
                    Preconditions.checkNotNull(view2);
                    view2.requestFocus();
                    return;
                }
                return;
            case 5:
                MediaSearchFragment.Companion companion5 = MediaSearchFragment.Companion;
                FragmentActivity activity = this.fragment.getActivity();
                if (activity != null) {
                    MediaSearchFragment mediaSearchFragment4 = this.fragment;
                    View view3 = mediaSearchFragment4.searchTextView;
                    // The keyboard is shown only when all of these hold: there is an activity, the
                    // search field exists and holds focus, and the started property is true. In
                    // addition, the activity must either not be an EntryActivity or be in the
                    // MEDIA_SEARCH view mode.
                    if (view3 != null && ((Boolean) mediaSearchFragment4.getPropertyValue(Fragment.startedProperty)).booleanValue() && view3.hasFocus() && (!(activity instanceof EntryActivity) || ((EntryActivity) activity).getProperty(EntryActivity.viewModeProperty) == ViewMode.MEDIA_SEARCH)) {
                        Context context = mediaSearchFragment4.getContext();
                        Object systemService = context != null ? context.getSystemService("input_method") : null;
                        // The input method service is expected to be an InputMethodManager; with
                        // no context the lookup gives null and the keyboard is not shown.
                        if (systemService instanceof InputMethodManager) {
                            inputMethodManager = (InputMethodManager) systemService;
                            inputMethodManager.showSoftInput(view3, 0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 6:
                MediaSearchFragment mediaSearchFragment5 = this.fragment;
                View view4 = mediaSearchFragment5.searchBarContainer;
                if (view4 != null) {
                    MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) mediaSearchFragment5.viewModel;
                    ObservableList keywords;
                    int i2;
                    // The search bar is visible (0) if the view model has any keyword or the
                    // search field holds text. Otherwise it is gone (8), which includes a null
                    // view model, keyword list or field.
                    if (mediaSearchViewModel == null || (keywords = mediaSearchViewModel.keywords) == null || keywords.isEmpty()) {
                        EditText editText2 = mediaSearchFragment5.searchTextView;
                        if (editText2 != null) {
                            CharSequence text2 = editText2.getText();
                            if (text2 != null && text2.length() > 0) {
                                i2 = 0;
                            } else {
                                i2 = 8;
                            }
                        } else {
                            i2 = 8;
                        }
                    } else {
                        i2 = 0;
                    }
                    view4.setVisibility(i2);
                }
                View view5 = mediaSearchFragment5.searchClearButton;
                if (view5 != null) {
                    HorizontalScrollView horizontalScrollView = mediaSearchFragment5.keywordsScrollView;
                    if (horizontalScrollView != null && horizontalScrollView.getChildCount() > 0) {
                        View childAt = horizontalScrollView.getChildAt(0);
                        // The clear button stays visible while the keyword row can still scroll
                        // right, since content width minus inner width is the furthest scroll.
                        // Example: a 500 px child in a 300 px view with 10 px padding per side
                        // gives 280 inner and 220 max, so scrollX 100 shows the button and scrollX
                        // 220 hides it. With no child the button is gone.
                        if (horizontalScrollView.getScrollX() < childAt.getWidth() - ((horizontalScrollView.getWidth() - horizontalScrollView.getPaddingLeft()) - horizontalScrollView.getPaddingRight())) {
                            i = 0;
                        }
                    }
                    view5.setVisibility(i);
                    return;
                }
                return;
            case 7:
                TextView view6 = this.fragment.searchTextView;
                if (view6 != null) {
                    MediaSearchFragment mediaSearchFragment6 = this.fragment;
                    MediaSearchViewModel mediaSearchViewModel2 = (MediaSearchViewModel) mediaSearchFragment6.viewModel;
                    ObservableList keywords2;
                    // The hint is cleared while keywords exist and is otherwise set to a fixed
                    // string resource; a null view model counts as having no keywords.
                    if (mediaSearchViewModel2 != null && (keywords2 = mediaSearchViewModel2.keywords) != null && !keywords2.isEmpty()) {
                        view6.setHint((CharSequence) null);
                        return;
                    } else {
                        view6.setHint(2131886374);
                        return;
                    }
                }
                return;
            case 8:
                MediaSearchFragment mediaSearchFragment7 = this.fragment;
                View view7 = mediaSearchFragment7.resultListContainer;
                if (view7 != null) {
                    MediaSearchViewModel mediaSearchViewModel3 = (MediaSearchViewModel) mediaSearchFragment7.viewModel;
                    // Without a view model the suggestion container is hidden outright.
                    if (mediaSearchViewModel3 == null) {
                        view7.setVisibility(8);
                        return;
                    }
                    // Visible only while no keyword is set and there is something to suggest.
                    if (mediaSearchViewModel3.keywords.isEmpty() && (!mediaSearchViewModel3.faceSuggestions.isEmpty() || !mediaSearchViewModel3.locationSuggestions.isEmpty())) {
                        i = 0;
                    }
                    // Visibility is changed only when it differs; on a switch to visible, the
                    // suggestion list is first scrolled to its top so it opens at the first item.
                    if (view7.getVisibility() != i) {
                        if (i == 0) {
                            RecyclerView recyclerView = mediaSearchFragment7.suggestionRecyclerView;
                            if (recyclerView != null) {
                                recyclerView.scrollToPosition(0);
                            }
                        }
                        view7.setVisibility(i);
                        return;
                    }
                    return;
                }
                return;
            default:
                MediaSearchFragment.Companion companion9 = MediaSearchFragment.Companion;
                // Any action id outside 0 to 8 ends here and updates the result hint with false.
                this.fragment.updateResultHint(false);
                return;
        }
    }
}

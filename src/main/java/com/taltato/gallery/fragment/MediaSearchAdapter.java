/*
 * RecyclerView adapter for the rows of the media search screen; its fixed viewType picks the kind
 * of holder for every row. The int-only constructor takes its list from the fragment's
 * MediaSearchViewModel: locationSuggestions for type 3 and faceSuggestions for any other type. The
 * other constructor takes an explicit list. onCreateViewHolder builds the holder and sets a click
 * callback that points back to this adapter. For type 2, getItemViewType splits rows into face
 * groups and other suggestions so that each gets its own holder.
 */
package com.taltato.gallery.fragment;

import android.view.ViewGroup;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.ViewModel;

import app.protobuf.Preconditions;
import app.gallery.filter.FaceGroupSuggestion;
import app.gallery.filter.Suggestion;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.core.UnexpectedFragmentException;
import app.gallery.ui.HolderListAdapter;
import app.gallery.ui.TouchableViewHolder;
import app.collection.ValidatedList;

public final class MediaSearchAdapter extends HolderListAdapter {
    public final MediaSearchFragment fragment;
    /**
     * 0 gives keyword rows, 1 gives search results, 2 gives mixed suggestions, and any other value
     * gives SearchTextViewHolder rows built with true.
     */
    public final int viewType;

    public MediaSearchAdapter(MediaSearchFragment mediaSearchFragment, int i9) {
        super(suggestionsOf(mediaSearchFragment, i9));
        this.viewType = i9;
        this.fragment = mediaSearchFragment;
    }

    // Picks the view model list before the super constructor runs
    private static ValidatedList suggestionsOf(MediaSearchFragment mediaSearchFragment, int i9) {
        Preconditions.checkNotNull(mediaSearchFragment, "fragment");
        ViewModel viewModel = mediaSearchFragment.viewModel;
        // The fragment's viewModel must already be set and be a MediaSearchViewModel; otherwise
        // this throws before the adapter exists.
        Preconditions.checkNotNull(viewModel);
        MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) viewModel;
        // For example, type 3 gets location suggestions, while types 0, 1 and 2 all get face
        // suggestions.
        return i9 == 3 ? mediaSearchViewModel.locationSuggestions : mediaSearchViewModel.faceSuggestions;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i9) {
        Preconditions.checkNotNull(viewGroup, "parent");
        int type = this.viewType;
        // The per-row i9 is read only in the type 2 branch; every other type ignores it.
        if (type == 0) {
            KeywordViewHolder keywordViewHolder = new KeywordViewHolder(this.fragment, viewGroup);
            keywordViewHolder.clickHandler = new SwitchedFunction(12, this);
            return keywordViewHolder;
        }
        if (type == 1) {
            TouchableViewHolder touchableViewHolder = new SearchResultViewHolder(this.fragment, viewGroup);
            touchableViewHolder.clickListener = new SwitchedFunction(13, this);
            return touchableViewHolder;
        }
        if (type == 2) {
            TouchableViewHolder touchableViewHolder;
            if (i9 != 1) {
                if (i9 != 2) {
                    // getItemViewType returns only 1 or 2 for type 2, so this is reached only when
                    // the holder is asked for some other row type.
                    throw new UnexpectedFragmentException();
                }
                touchableViewHolder = new SearchTextViewHolder(this.fragment, viewGroup, false);
                // The two holder kinds get different SuggestionClickHandler variants: 0 for face
                // thumbnails and 1 for text suggestions.
                touchableViewHolder.clickListener = new SuggestionClickHandler(this, 1);
            } else {
                touchableViewHolder = new ThumbnailViewHolder(this.fragment, viewGroup);
                touchableViewHolder.clickListener = new SuggestionClickHandler(this, 0);
            }
            return touchableViewHolder;
        }
        TouchableViewHolder touchableViewHolder = new SearchTextViewHolder(this.fragment, viewGroup, true);
        touchableViewHolder.clickListener = new SwitchedFunction(14, this);
        return touchableViewHolder;
    }

    @Override
    public int getItemViewType(int i9) {
        if (this.viewType == 2) {
            // A FaceGroupSuggestion gives 1 and any other Suggestion gives 2; for example, [face,
            // place] gives row types 1 and 2.
            return ((Suggestion) list.get(i9)) instanceof FaceGroupSuggestion ? 1 : 2;
        }
        return super.getItemViewType(i9);
    }

    public MediaSearchAdapter(MediaSearchFragment mediaSearchFragment, ValidatedList validatedList, int i9) {
        super(validatedList);
        Preconditions.checkNotNull(mediaSearchFragment, "fragment");
        // The list may be null only for type 2; every other type requires one.
        if (i9 != 2) {
            Preconditions.checkNotNull(validatedList, "keywords");
        }
        this.viewType = i9;
        this.fragment = mediaSearchFragment;
    }
}

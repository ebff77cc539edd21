/*
 * Turns a tapped autocomplete suggestion into a search keyword: the clicked item is added to the
 * fragment's MediaSearchViewModel and the text field is emptied.
 */
package com.taltato.gallery.fragment;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

public final class SearchSuggestionClickListener implements AdapterView.OnItemClickListener {
    public final MediaSearchFragment searchFragment;
    public final AutoCompleteTextView searchView;

    public SearchSuggestionClickListener(AutoCompleteTextView autoCompleteTextView, MediaSearchFragment mediaSearchFragment) {
        this.searchFragment = mediaSearchFragment;
        this.searchView = autoCompleteTextView;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        Object obj = null;
        Adapter adapter;
        // A null adapter view, a missing adapter or an item that is not a CharSequence is ignored,
        // and the typed text is kept.
        if (adapterView != null && (adapter = adapterView.getAdapter()) != null) {
            obj = adapter.getItem(i);
        }
        CharSequence charSequence = obj instanceof CharSequence ? (CharSequence) obj : null;
        if (charSequence != null) {
            MediaSearchViewModel viewModel = (MediaSearchViewModel) this.searchFragment.viewModel;
            if (viewModel != null) {
                viewModel.addKeyword(charSequence);
            }
            // The field is cleared even when viewModel is null, in which case the keyword is not
            // added anywhere.
            this.searchView.setText((CharSequence) null);
        }
    }
}

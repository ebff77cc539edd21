/*
 * Handles a dropdown selection. If the adapter's item at that position is a CharSequence, it is
 * added as a keyword to the fragment's MediaSearchViewModel and the text field is cleared. Any
 * other item, or a missing adapter, is ignored.
 */
package com.taltato.gallery.fragment;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

public final class SearchItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MediaSearchFragment fragment;
    public final AutoCompleteTextView view;

    public SearchItemSelectedListener(AutoCompleteTextView autoCompleteTextView, MediaSearchFragment mediaSearchFragment) {
        this.fragment = mediaSearchFragment;
        this.view = autoCompleteTextView;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Adapter adapter;
        // A null adapter view or a null adapter gives a null item, and the method then returns
        // early.
        Object item = (adapterView == null || (adapter = adapterView.getAdapter()) == null) ? null : adapter.getItem(position);
        // Items that are not a CharSequence are treated as null and ignored.
        CharSequence charSequence = (CharSequence) (!(item instanceof CharSequence) ? null : item);
        if (charSequence == null) {
            return;
        }
        MediaSearchViewModel viewModel = (MediaSearchViewModel) this.fragment.viewModel;
        // Without a view model the keyword is dropped, but the text is still cleared below.
        if (viewModel != null) {
            viewModel.addKeyword(charSequence);
        }
        // Clears the typed text so the field is empty after the selected item becomes a keyword.
        this.view.setText((CharSequence) null);
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}

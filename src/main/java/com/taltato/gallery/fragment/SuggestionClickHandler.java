package com.taltato.gallery.fragment;

import app.gallery.filter.Suggestion;
import app.gallery.ui.TouchableViewHolder;
import app.protobuf.Preconditions;

import kotlin.jvm.functions.Function1;

/**
 * Taps on the suggestions in the strip above the search results, by kind: 0 a face group, 1 any
 * other suggestion. Either way the suggestion's keywords become the search's keywords.
 */
public final class SuggestionClickHandler implements Function1 {
    public final MediaSearchAdapter adapter;
    public final int kind;

    public SuggestionClickHandler(MediaSearchAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Anything other than a TouchableViewHolder fails here with a ClassCastException.
        TouchableViewHolder holder = (TouchableViewHolder) obj;
        Preconditions.checkNotNullParameter(holder, "holder");
        // An element that is not a Suggestion fails this cast.
        Suggestion suggestion = (Suggestion) holder.element;
        // A holder with nothing bound yet takes no tap.
        if (suggestion == null) {
            return Boolean.FALSE;
        }
        // kind is not read here, so both kinds take this same path and return the fragment's
        // result unchanged.
        return MediaSearchFragment.onKeywordsSuggestionClick(adapter.fragment, suggestion);
    }
}

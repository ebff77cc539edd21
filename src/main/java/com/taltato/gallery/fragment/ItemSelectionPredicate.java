/*
 * Acts as the touch handler for a suggestion view holder: it reads the element bound to the holder
 * and passes it, with the adapter's fragment, to MediaSearchFragment.onKeywordsSuggestionClick,
 * returning that result. Kind 0 treats the element as a FaceGroupSuggestion and any other kind as
 * a plain Suggestion.
 */
package com.taltato.gallery.fragment;

import kotlin.jvm.functions.Function1;

import app.protobuf.Preconditions;

import app.gallery.filter.FaceGroupSuggestion;
import app.gallery.filter.Suggestion;

import app.gallery.ui.BindingHolder;
import app.gallery.ui.TouchableViewHolder;

public final class ItemSelectionPredicate implements Function1 {
    public final MediaSearchAdapter handle;

    public final int kind;

    public ItemSelectionPredicate(MediaSearchAdapter handle, int kind) {
        this.kind = kind;
        this.handle = handle;
    }

    @Override
    public final Object invoke(Object p0) {
        BindingHolder holder = (TouchableViewHolder) p0;
        switch (kind) {
            case 0: {
                Preconditions.checkNotNullParameter(holder, "it");
                FaceGroupSuggestion suggestion = (FaceGroupSuggestion) holder.element;
                // A holder with no bound element returns false without calling the fragment.
                return suggestion != null
                        ? MediaSearchFragment.onKeywordsSuggestionClick(this.handle.fragment, suggestion)
                        : false;
            }
            default: {
                Preconditions.checkNotNullParameter(holder, "it");
                Suggestion suggestion2 = (Suggestion) holder.element;
                return suggestion2 != null
                        ? MediaSearchFragment.onKeywordsSuggestionClick(this.handle.fragment, suggestion2)
                        : false;
            }
        }
    }
}

/*
 * Row holder for one search keyword: it inflates the keyword item layout, keeps its text view, and
 * puts each bound String element into that view. A click on the row's root view goes to a
 * MediaFragmentClickListener of kind 3 that holds this holder. clickHandler is left null here and
 * is set by whoever creates the holder, as MediaSearchAdapter does for view type 0.
 */
package com.taltato.gallery.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltato.gallery.R;

import app.protobuf.Preconditions;
import app.gallery.ui.BindingHolder;

public final class KeywordViewHolder extends BindingHolder {
    /**
     * Null until the creator assigns it after construction.
     */
    public SwitchedFunction clickHandler;
    public final TextView textView;

    public KeywordViewHolder(MediaSearchFragment mediaSearchFragment, ViewGroup viewGroup) {
        super(inflate(mediaSearchFragment, viewGroup));
        View view = this.itemView;
        Object requireViewById = view.requireViewById(R.id.search_keyword_text);
        Preconditions.checkNotNullExpressionValue(requireViewById, "requireViewById(...)");
        TextView textView = (TextView) requireViewById;
        this.textView = textView;
        // The listener is attached to the suggestion root, so a tap anywhere on the row counts,
        // not only a tap on the text.
        view.requireViewById(R.id.suggestion_button_root).setOnClickListener(new MediaFragmentClickListener(3, this));
    }

    // Inflates the item view before the super constructor runs
    private static View inflate(MediaSearchFragment mediaSearchFragment, ViewGroup viewGroup) {
        Preconditions.checkNotNull(mediaSearchFragment, "fragment");
        Preconditions.checkNotNull(viewGroup, "parent");
        // attachToRoot is false, so the parent supplies layout params but the RecyclerView adds
        // the view itself.
        View inflate = LayoutInflater.from(mediaSearchFragment.requireContext()).inflate(R.layout.search_key_word_item, viewGroup, false);
        Preconditions.checkNotNullExpressionValue(inflate, "inflate(...)");
        return inflate;
    }

    @Override
    public final void bindElement(Object obj) {
        // The element must be a non-null String; any other type throws ClassCastException.
        Preconditions.checkNotNull((String) obj, "element");
        this.textView.setText((String) obj);
    }
}

/*
 * Submits the media search when the keyboard's search action fires and consumes that action. Any
 * other editor action returns false, so the TextView keeps its default handling.
 */
package com.taltato.gallery.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import app.property.PropertyKey;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MediaSearchFragment fragment;

    public SearchEditorActionListener(MediaSearchFragment mediaSearchFragment) {
        this.fragment = mediaSearchFragment;
    }


    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        PropertyKey searchFocusedProperty = MediaSearchFragment.searchFocusedProperty;
        // 3 is the IME search action.
        if (i == 3) {
            this.fragment.submitSearch();
        } else {
            return false;
        }
        return true;
    }
}

/*
 * Turns key presses in the search text field into keyword edits: Enter commits the partly typed
 * keyword, and Delete on an empty field removes the last keyword.
 */
package com.taltato.gallery.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import kotlin.collections.CollectionsKt;
import app.property.PropertyKey;

public final class SearchKeyListener implements View.OnKeyListener {

    public final MediaSearchFragment fragment;

    public final AutoCompleteTextView textView;

    public SearchKeyListener(AutoCompleteTextView autoCompleteTextView, MediaSearchFragment mediaSearchFragment) {
        this.textView = autoCompleteTextView;
        this.fragment = mediaSearchFragment;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        PropertyKey propertyKey = MediaSearchFragment.searchFocusedProperty;
        // Action 0 is KeyEvent.ACTION_DOWN, so key-up events are ignored.
        if (keyEvent.getAction() == 0) {
            MediaSearchFragment mediaSearchFragment = this.fragment;
            // 66 is KeyEvent.KEYCODE_ENTER and 67 is KEYCODE_DEL; with no keywords or no bound
            // view-model, Delete on an empty field does nothing.
            if (i != 66) {
                if (i == 67) {
                    CharSequence text = this.textView.getText();
                    if (text == null || text.length() == 0) {
                        MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) mediaSearchFragment.viewModel;
                        if (mediaSearchViewModel != null) {
                            String str = (String) CollectionsKt.lastOrNull(mediaSearchViewModel.keywords);
                            if (str != null) {
                                mediaSearchViewModel.removeKeyword(str);
                            }
                        }
                    }
                }
            } else if (keyEvent.getRepeatCount() == 0) {
                // Repeat count 0 limits the commit to the first event of a held Enter key.
                mediaSearchFragment.commitPartialKeyword();
            }
        }
        // Returning false never consumes the key, so the text view still handles it afterwards.
        return false;
    }
}

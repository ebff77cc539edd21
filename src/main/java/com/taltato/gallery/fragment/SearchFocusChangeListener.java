/*
 * Reacts to the search field gaining or losing focus. Losing focus hides the soft keyboard. A gain
 * is turned back, through a posted FragmentRunnable, while a filmstrip is opening or open, or
 * while the hosting EntryActivity is not in MEDIA_SEARCH view mode. An accepted gain shows the
 * toolbar and arms clearTimer, while a loss cancels it. Both an accepted gain and a loss record
 * the new state in searchFocusedProperty.
 */
package com.taltato.gallery.fragment;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import com.taltato.gallery.activity.EntryActivity;
import app.entry.callbacks.ViewMode;
import app.property.PropertyKey;
import app.util.StringFormatter;

public final class SearchFocusChangeListener implements View.OnFocusChangeListener {
    public final MediaSearchFragment fragment;
    public final AutoCompleteTextView searchView;

    public SearchFocusChangeListener(AutoCompleteTextView autoCompleteTextView, MediaSearchFragment mediaSearchFragment) {
        this.fragment = mediaSearchFragment;
        this.searchView = autoCompleteTextView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        View searchView = this.searchView;
        EntryActivity entryActivity = null;
        if (!z) {
            InputMethodManager inputMethodManager = null;
            Context context = this.fragment.getContext();
            // getContext is null when the fragment is detached, and then the keyboard is left as
            // it is.
            Object systemService = context != null ? context.getSystemService("input_method") : null;
            if (systemService instanceof InputMethodManager) {
                inputMethodManager = (InputMethodManager) systemService;
            }
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        } else {
            boolean isOpeningFilmstrip = (Boolean) this.fragment.getPropertyValue(MediaGridFragment.isOpeningFilmstripProperty);
            Handler handler = this.fragment.handler;
            if (isOpeningFilmstrip || this.fragment.isFilmstripOpened()) {
                String str = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag(this.fragment.getLogTag()), "Clear focus from search text because of opening filmstrip");
                // Returns early after posting, so searchFocusedProperty stays unchanged and
                // clearTimer is not armed on this path.
                handler.post(new FragmentRunnable(1, searchView));
                return;
            }
            FragmentActivity activity = this.fragment.getActivity();
            if (activity instanceof EntryActivity) {
                entryActivity = (EntryActivity) activity;
            }
            // A host that is not an EntryActivity skips the view-mode check, and the focus gain is
            // accepted.
            if (entryActivity != null) {
                PropertyKey propertyKey = EntryActivity.viewModeProperty;
                if (entryActivity.getProperty(propertyKey) != ViewMode.MEDIA_SEARCH) {
                    String str2 = LogConfig.TAG;
                    String tag = TaskUtils.galleryTag(this.fragment.getLogTag());
                    String message = StringFormatter.prefixWith(entryActivity.getProperty(propertyKey), "Clear focus from search text because of current view mode: ");
                    String logMessage;
                    if (message == null || (logMessage = message.toString()) == null) {
                        logMessage = "null";
                    }
                    Log.println(5, tag, logMessage);
                    handler.post(new FragmentRunnable(1, searchView));
                    return;
                }
            }
        }
        // Focus gain arms clearTimer with 100L; focus loss cancels it.
        if (z) {
            this.fragment.updateToolbarVisibility(true);
            this.fragment.clearTimer.postIfAbsent(100L);
        } else {
            this.fragment.clearTimer.cancel();
        }
        // Reached on every focus loss and on each accepted focus gain.
        this.fragment.putPropertyValue(MediaSearchFragment.searchFocusedProperty, Boolean.valueOf(z));
    }
}

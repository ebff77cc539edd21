/*
 * A text watcher for the search field that ignores the before-change and during-change callbacks.
 * After each edit it posts the search fragment's searchBarTimer immediately through postNow.
 */
package com.taltato.gallery.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import app.task.ScheduledRunnable;

public final class SearchTextWatcher implements TextWatcher {

  public final MediaSearchFragment searchFragment;

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    ScheduledRunnable.postNow(this.searchFragment.searchBarTimer);
  }

  public SearchTextWatcher(MediaSearchFragment searchFragment) {
    this.searchFragment = searchFragment;
  }
}

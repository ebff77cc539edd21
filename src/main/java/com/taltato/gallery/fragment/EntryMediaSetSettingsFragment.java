/*
 * Shows the media-set list for the entry settings page, built on the selectable media-set list
 * base with EntryMediaSetSettingsViewModel as its view model type. After the base class sets up
 * the view, onViewCreated reads spacing, radius and background color from resources into public
 * fields. It then binds a vertical RecyclerView to the view model's change-aware media-set list.
 * Back presses return to the previous page, and clearing the selection does nothing here.
 */
package com.taltato.gallery.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.R;
import com.taltato.gallery.lifecycle.EntryMediaSetSettingsViewModel;
import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import app.collection.ChangeAwareList;
import navigation.BackPressEvent;

public final class EntryMediaSetSettingsFragment extends SelectableMediaSetListFragment<EntryMediaSetSettingsViewModel> {

  public static final int INITIAL_TYPE;

  /**
   * Read from a dimension resource in onViewCreated and also used as the bottom gap the item
   * decoration adds under each list item.
   */
  public int itemSpacing;

  public float itemRadius;

  public int backgroundColor;

  @Override
  public final boolean onBackPressed() {
    return this.backToPreviousPage(BackPressEvent.UNSPECIFIED);
  }

  @Override
  public final void onSelectionCleared() {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(2131558450, container, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    MediaSetListViewModel model = (EntryMediaSetSettingsViewModel)this.viewModel;
    Context context = this.getContext();
    // Without a context no resources can be read, so the list stays unbound and the three public
    // fields keep whatever values they had.
    if (context != null) {
      RecyclerView rv;
      this.itemSpacing = context.getResources().getDimensionPixelSize(2131166422);
      this.itemRadius = context.getResources().getDimensionPixelSize(2131166420);
      this.backgroundColor = context.getResources().getColor(2131100557, null);
      rv = (RecyclerView)view.requireViewById(R.id.media_set_list);
      rv.setAdapter(new MediaListAdapter(this, (ChangeAwareList)model.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY)));
      // With no item animator, list changes are applied without animation.
      rv.setItemAnimator(null);
      // Orientation 1 is vertical, and false means the layout is not reversed.
      rv.setLayoutManager(new LinearLayoutManager(context, 1, false));
      rv.addItemDecoration(new BottomSpacingDecoration(this.itemSpacing));
    }
  }

  public EntryMediaSetSettingsFragment() {
    super(EntryMediaSetSettingsViewModel.class);
  }

  static {
    INITIAL_TYPE = 0;
  }
}

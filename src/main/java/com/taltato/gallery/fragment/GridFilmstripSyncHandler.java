/*
 * A Function4 property listener that links a MediaGridFragment to a FilmstripFragment. Kind 0
 * reacts to a new current media info and kind 1 to the background visibility flag. While the
 * background is visible, both walk the grid's holders with a MediaAlphaBinder for the current
 * media key and post the grid's divider animator. Kind 2, from the two-argument constructor, calls
 * syncWithFilmstrip whenever its boolean becomes true.
 */
package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ui.HolderListAdapter;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.task.ScheduledRunnable;

public final class GridFilmstripSyncHandler implements Function4 {

  public final int kind;

  public final FilmstripFragment filmstrip;

  public final MediaGridFragment mediaGrid;

  @Override
  public final Object invoke(Object source, Object property, Object oldValue, Object newValue) {
    HolderListAdapter holderAdapter = null;
    Unit result = Unit.INSTANCE;
    FilmstripFragment filmstrip = this.filmstrip;
    MediaGridFragment mediaGrid = this.mediaGrid;
    switch(this.kind) {
      case 0:  {
        MediaInfo2 info = (MediaInfo2)newValue;
        if ((Boolean)filmstrip.getProperty(FilmstripFragment.isBackgroundVisible)) {
          // A null info gives a null key, which is still handed to the binder.
          MediaKey key = info != null ? info.getKey() : null;
          RecyclerView rv = mediaGrid.getMediaListView();
          RecyclerView.Adapter adapter;
          if (rv != null) {
            adapter = rv.getAdapter();
          } else {
            adapter = null;
          }

          // Holders are walked only when the grid list exists and its adapter is a
          // HolderListAdapter; otherwise only the divider animator is posted.
          if (adapter instanceof HolderListAdapter) {
            holderAdapter = (HolderListAdapter)adapter;
          }

          if (holderAdapter != null) {
            holderAdapter.forEachHolder(new MediaAlphaBinder(key, mediaGrid, 0));
          }

          ScheduledRunnable animator = mediaGrid.dividerAnimator;
          if (animator != null) {
            animator.postIfAbsent(0L);
          }
        }

        return result;
      }
      case 1: {
        boolean visible = (Boolean)newValue;
        if (visible) {
          // Here newValue is the visibility flag, so the current info is read from the filmstrip
          // instead.
          MediaInfo2 info = (MediaInfo2)filmstrip.getProperty(FilmstripFragment.currentMediaInfo);
          MediaKey key = info != null ? info.getKey() : null;
          RecyclerView rv = mediaGrid.getMediaListView();
          RecyclerView.Adapter adapter;
          if (rv != null) {
            adapter = rv.getAdapter();
          } else {
            adapter = null;
          }

          if (adapter instanceof HolderListAdapter) {
            holderAdapter = (HolderListAdapter)adapter;
          }

          if (holderAdapter != null) {
            // The binder gets kind 1 on this path and kind 0 on the media-change path.
            holderAdapter.forEachHolder(new MediaAlphaBinder(key, mediaGrid, 1));
          }

          ScheduledRunnable animator = mediaGrid.dividerAnimator;
          if (animator != null) {
            animator.postIfAbsent(0L);
          }
        }

        return result;
      }
      default:  {
        boolean active = (Boolean)newValue;
        // A false value does nothing, so turning the flag off never undoes an earlier sync.
        if (active) {
          mediaGrid.syncWithFilmstrip(filmstrip);
        }

        return result;
      }
    }
  }

  public GridFilmstripSyncHandler(MediaGridFragment mediaGrid, FilmstripFragment filmstrip) {
    this.kind = 2;
    this.mediaGrid = mediaGrid;
    this.filmstrip = filmstrip;
  }

  public GridFilmstripSyncHandler(FilmstripFragment filmstrip, MediaGridFragment mediaGrid, int kind) {
    this.kind = kind;
    this.filmstrip = filmstrip;
    this.mediaGrid = mediaGrid;
  }
}

/*
 * Keeps a MediaSetMediaGridFragment's list views in line with layout changes of the view it
 * watches, with orientation choosing which edge matters. When the bottom edge moves, every list
 * view and the layout state are refreshed. When the top edge moves, only the current mode's list
 * view is repositioned. Changes to other edges, or layouts with an unchanged edge, do nothing.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;

import com.taltato.gallery.lifecycle.ActivatableViewModel;
import com.taltato.gallery.lifecycle.MediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;

import kotlin.enums.EnumEntries;

import app.gallery.filter.ViewMode2;

import app.util.StringFormatter;

public final class MediaSetLayoutChangeListener implements View.OnLayoutChangeListener {


	// ------ Instance variables ------
	// 0: reacts to bottom changes, otherwise to top changes
	public final int orientation;

	public final MediaSetMediaGridFragment fragment;


	// ------ Instance methods ------
	public MediaSetLayoutChangeListener(MediaSetMediaGridFragment mediaSetMediaGridFragment, int orientation) {
		this.orientation = orientation;
		this.fragment = mediaSetMediaGridFragment;
	}
	@Override
	public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		MediaSetMediaGridFragment mediaSetMediaGridFragment = this.fragment;
		switch (this.orientation) {
			case 0: {
				if (bottom != oldBottom) {
					EnumEntries entries = ViewMode2.entries;
					Iterator iterator = StringFormatter.iteratorOf(entries, entries);
					while (iterator.hasNext()) {
						// Every ViewMode2 entry is updated, not only the current one.
						mediaSetMediaGridFragment.updateMediaListView((ViewMode2) iterator.next());
					}
					mediaSetMediaGridFragment.updateLayoutState(false);
				}
				return;
			}
			default: {
				if (top != oldTop) {
					// A missing view model, view mode or list view each end the callback silently.
					ActivatableViewModel viewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
					if (viewModel != null) {
						ViewMode2 viewMode2 = (ViewMode2) viewModel.getPropertyValue(MediaGridViewModel.viewModeKey);
						if (viewMode2 != null) {
							RecyclerView mediaListView = mediaSetMediaGridFragment.getMediaListView(viewMode2);
							if (mediaListView != null) {
								mediaSetMediaGridFragment.updateMediaListViewPosition(viewMode2, mediaListView);
							}
						}
					}
				}
				return;
			}
		}
	}

}

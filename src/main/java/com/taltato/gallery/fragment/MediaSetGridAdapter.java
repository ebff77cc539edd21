/*
 * Binds MediaSet entries into MediaSetGridHolder views and reports stable ids taken from each
 * set's own id. Both bind entry points go through bindMediaSet, which runs the base binding first.
 * It then pushes the device-locked flag and, in selection mode, the per-item selection state from
 * the fragment's view model. Holders come from createMediaSetHolder, which also attaches the click
 * and long-click callbacks.
 */
package com.taltato.gallery.fragment;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.media2.MediaSet;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.HolderListAdapter;
import app.gallery.ui.MediaSetGridHolder;
import app.collection.ChangeAwareList;

import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;

import java.util.List;

/**
 * ListAdapter to show media sets.
 */
public class MediaSetGridAdapter extends HolderListAdapter {
    public final MediaSetGridFragment fragment;

    public MediaSetGridAdapter(MediaSetGridFragment fragment, ChangeAwareList mediaSetList) {
        super(mediaSetList);
        this.fragment = fragment;
        // Stable ids let RecyclerView keep holders across changes. getItemId must therefore return
        // a distinct id for each media set at each position.
        this.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        MediaSetGridHolder gridHolder = (MediaSetGridHolder) holder;
        bindMediaSet(gridHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaSetHolder(parent, viewType);
    }

    @Override
    public final long getItemId(int position) {
        MediaSet mediaSet = (MediaSet) this.list.get(position);
        return mediaSet.getId();
    }

    @Override
    public void bindHolder(BindingHolder holder, int index) {
        MediaSetGridHolder mediaSetHolder = (MediaSetGridHolder) holder;
        bindMediaSet(mediaSetHolder, index);
    }

    public void bindMediaSet(MediaSetGridHolder mediaSetHolder, int index) {
        super.bindHolder(mediaSetHolder, index);
        MediaSetGridViewModel mediaSetGridViewModel = (MediaSetGridViewModel) this.fragment.viewModel;
        // When there is no view model, null is passed, so the holder gets no locked state.
        Boolean isDeviceLocked = null;
        if (mediaSetGridViewModel != null) {
            isDeviceLocked = (Boolean) mediaSetGridViewModel.getProperty(MediaSetGridViewModel.deviceLockedProperty);
        }
        mediaSetHolder.bindDeviceLocked(isDeviceLocked);

        mediaSetGridViewModel = (MediaSetGridViewModel) this.fragment.viewModel;
        // The state stays null outside selection mode and for items the view model calls not
        // selectable, so only selectable items show a selected or unselected state.
        Boolean isSelected = null;
        if (mediaSetGridViewModel != null
                && (Boolean) mediaSetGridViewModel.getProperty(SelectableMediaSetListViewModel.isSelectionMode)) {
            List list = this.list;
            if (mediaSetGridViewModel.isMediaSetSelectable((MediaSet) list.get(index))) {
                MediaSet mediaSet = (MediaSet) list.get(index);
                isSelected = mediaSetGridViewModel.isMediaSetSelected(mediaSet.getKey());
            }
        }
        mediaSetHolder.bindSelection(isSelected);

        if (index == 0) {
            // A new task is posted each time position 0 is bound, so repeated rebinds of the first
            // item post it again.
            handler.post(new MediaSetGridTask(this.fragment, 5));
        }
    }

    public MediaSetGridHolder createMediaSetHolder(ViewGroup parent, int viewType) {
        MediaSetGridFragment fg = this.fragment;
        MediaSetGridHolder holder = new MediaSetGridHolder(fg.requireContext(), parent, 2131558504);
        holder.clickListener = new MediaSetGridCallback2(fg, 2);
        // The long-click listener forwards to MediaSetGridFragment.handleMediaSetLongClick.
        holder.longClickListener = new MediaSetClickHandler(fg, 0);
        return holder;
    }

}

/*
 * Binds face-group items from a change-aware list into thumbnail holders, and marks each one's
 * selection state while the fragment is in selection mode. Both of the adapter's bind entry points
 * go through bindMediaSet, which runs the base binding first and then adds selection state.
 * dispatchEvent handles a single-item replacement by rebinding the holder that already shows that
 * item's key, and passes every other change to the base adapter. Binding index 0 posts the
 * fragment's first-item task, and a flag on the fragment makes layout-ready scheduling happen
 * once.
 */
package com.taltato.gallery.fragment;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.media2.FaceGroupItem;
import app.media2.MediaSetKey;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.HolderListAdapter;
import app.gallery.ui.TouchableViewHolder;
import app.collection.ChangeAwareList;
import app.collection.ItemChange;
import app.collection.ListChange;

import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;

import java.util.List;

/**
 * List adapter to show face group media sets.
 */
public final class FaceGroupMediaSetAdapter extends HolderListAdapter {
    public final FaceGroupMediaSetGridFragment fragment;

    public FaceGroupMediaSetAdapter(FaceGroupMediaSetGridFragment fragment, ChangeAwareList changeAwareList) {
        super(changeAwareList);
        this.fragment = fragment;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FaceGroupThumbnailViewHolder holder = (FaceGroupThumbnailViewHolder) viewHolder;
        bindMediaSet(holder, i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FaceGroupMediaSetGridFragment fg = this.fragment;
        TouchableViewHolder holder = new FaceGroupThumbnailViewHolder(fg, parent);
        // Kind 0 of SelectionCallback is its face-group long-click branch, which enters selection
        // mode and selects the pressed group.
        holder.clickListener = new FaceGroupClickHandler(fg, 2);
        holder.longClickListener = new SelectionCallback(0, fg);
        return holder;
    }

    @Override
    public final void bindHolder(BindingHolder bindingHolder, int index) {
        FaceGroupThumbnailViewHolder mediaSetHolder = (FaceGroupThumbnailViewHolder) bindingHolder;
        bindMediaSet(mediaSetHolder, index);
    }

    @Override
    public final void dispatchEvent(ListChange event) {
        // Only a replacement of exactly one item takes the in-place path. The holder is looked up
        // by the new item's key rather than by position.
        if (event.type == ItemChange.REPLACED && event.count == 1) {
            List list = this.list;
            int idx = event.newIndex;
            MediaSetKey findKey = ((FaceGroupItem) list.get(idx)).key;
            FaceGroupThumbnailViewHolder mHolder = (FaceGroupThumbnailViewHolder) findHolder(new MediaSetKeyMatcher(findKey, 1));
            if (mHolder != null) {
                bindViewHolder(mHolder, idx);

                // Returning here means the base adapter never sees this event; when no holder
                // shows the key, the event falls through to the base dispatch.
                return;
            }
        }

        super.dispatchEvent(event);
    }

    public final void bindMediaSet(FaceGroupThumbnailViewHolder mediaSetHolder, int index) {
        super.bindHolder(mediaSetHolder, index);
        // The state has three values: null outside selection mode, false in selection mode when
        // there is no view model or the item is not selected, and true only when the view model
        // reports it selected.
        Boolean isSelected = null;
        PropertyKey property = SelectableMediaSetListFragment.isSelectionMode;
        if ((Boolean) this.fragment.getPropertyValue(property)) {
            SelectableMediaSetListViewModel mediaSetGridViewModel = (FaceGroupMediaSetGridViewModel) this.fragment.viewModel;
            isSelected = false;
            if (mediaSetGridViewModel != null) {
                MediaSetKey mKey = ((FaceGroupItem) this.list.get(index)).key;
                isSelected = mediaSetGridViewModel.isMediaSetSelected(mKey);
            }
        }

        mediaSetHolder.setSelectionState(isSelected);

        if (index == 0) {
            ScheduledRunnable.tryPostNow(this.fragment.firstItemBoundTask);
        }

        // The flag is set before scheduling, so every later bind skips this step while the flag
        // stays true.
        if (!this.fragment.isLayoutReadyScheduled) {
            this.fragment.isLayoutReadyScheduled = true;
            this.fragment.scheduleLayoutReady();
        }
    }
}

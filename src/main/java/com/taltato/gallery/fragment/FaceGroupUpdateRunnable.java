/*
 * Runs one of several UI updates for a face-group media-set grid fragment, chosen by the integer
 * kind fixed at construction, so one Runnable type can be posted for different jobs. Kind 0 sets
 * the menu item's enabled state from the selected-set count. Kinds 1 and 2 put false into the
 * menu-enabled and toolbar-visible properties, and kind 3 publishes the first item's scroll
 * offset. Kind 4 re-pads the grid around the toolbar container and safe insets, and any other kind
 * switches between the selection toolbar and the normal content view. Each branch reads the
 * fragment's fields when it runs and returns early when a needed view or view-model is null.
 */
package com.taltato.gallery.fragment;

import android.graphics.Insets;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.task.ScheduledRunnable;
import app.property.PropertyKey;

import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;
import com.taltato.gallery.view.Toolbar;
import com.taltato.gallery.view.ToolbarContainer;

/**
 * Holds only the target fragment and the job selector; every kind value other than 0 to 4 falls
 * through to the selection-toolbar update in the default branch.
 */
public final class FaceGroupUpdateRunnable implements Runnable {
    public final int kind;
    public final FaceGroupMediaSetGridFragment fragment;

    public FaceGroupUpdateRunnable(FaceGroupMediaSetGridFragment faceGroupMediaSetGridFragment, int i) {
        this.kind = i;
        this.fragment = faceGroupMediaSetGridFragment;
    }

    @Override
    public final void run() {
        // Receives the first item's top margin in kind 3, or 0 when its layout params carry no
        // margins.
        int i3;
        // Serves as the enabled flag in kind 0 and as the new top padding in kind 4, so it must
        // start at 0 for both uses.
        int i4 = 0;
        FaceGroupMediaSetGridFragment faceGroupMediaSetGridFragment = this.fragment;
        switch (this.kind) {
            case 0:
                MediaSetListViewModel mediaSetListViewModel = (FaceGroupMediaSetGridViewModel) faceGroupMediaSetGridFragment.viewModel;
                if (mediaSetListViewModel != null) {
                    MenuItem menuItem = faceGroupMediaSetGridFragment.menuItem;
                    if (menuItem != null) {
                        // Example: with 2 selected sets the count is 2 > 1 and the item is
                        // enabled; with 0 or 1 selected it is disabled.
                        if (((Number) mediaSetListViewModel.getProperty(SelectableMediaSetListViewModel.SELECTED_MEDIA_SET_COUNT)).intValue() > 1) {
                            i4 = 1;
                        }
                        menuItem.setEnabled(i4 != 0);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                faceGroupMediaSetGridFragment.putPropertyValue(FaceGroupMediaSetGridFragment.menuEnabledKey, Boolean.FALSE);
                return;
            case 2:
                faceGroupMediaSetGridFragment.putPropertyValue(FaceGroupMediaSetGridFragment.toolbarVisibleKey, Boolean.FALSE);
                return;
            case 3:
                RecyclerView recyclerView = faceGroupMediaSetGridFragment.recyclerView;
                // NaN is published when there is no list, the adapter is null or empty, or
                // position 0 has no view holder, so a reader can tell an unknown offset from a
                // real offset of 0.
                float f = Float.NaN;
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if ((adapter != null ? adapter.getItemCount() : 0) > 0) {
                        // Only adapter position 0 is measured; once that row is scrolled off and
                        // recycled the holder is null and NaN is kept.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                        if (viewHolder != null) {
                            View view = viewHolder.itemView;
                            if (view != null) {
                                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
                                if (marginLayoutParams != null) {
                                    i3 = marginLayoutParams.topMargin;
                                } else {
                                    i3 = 0;
                                }
                                // Offset = paddingTop - itemTop + topMargin. Example: padding 120,
                                // first item top 100 and margin 8 give 28 pixels scrolled; at rest
                                // the top is 128 and the offset is 0.
                                f = (recyclerView.getPaddingTop() - view.getTop()) + i3;
                            }
                        }
                    }
                }
                faceGroupMediaSetGridFragment.putPropertyValue(FaceGroupMediaSetGridFragment.scrollOffsetKey, Float.valueOf(f));
                return;
            case 4:
                RecyclerView recyclerView2 = faceGroupMediaSetGridFragment.recyclerView;
                if (recyclerView2 != null) {
                    // Bottom padding follows the safe-layout insets so the last rows can clear the
                    // areas those insets reserve.
                    Insets insets = (Insets) faceGroupMediaSetGridFragment.getPropertyValue(Fragment.safeLayoutInsetsProperty);
                    View view2 = faceGroupMediaSetGridFragment.toolbarContainer;
                    if (view2 != null) {
                        // The new top padding is the toolbar container's bottom edge, or 0 when
                        // there is no container.
                        i4 = view2.getBottom();
                    }
                    int i5 = insets.bottom;
                    // The old top padding is read before setPadding changes it, because the scroll
                    // below needs the difference.
                    int paddingTop = recyclerView2.getPaddingTop();
                    recyclerView2.setPadding(recyclerView2.getPaddingLeft(), i4, recyclerView2.getPaddingRight(), i5);
                    // Scrolls by old minus new top padding. Example: padding going from 100 to 140
                    // calls scrollBy(0, -40); going from 140 to 100 calls scrollBy(0, 40).
                    recyclerView2.scrollBy(0, paddingTop - i4);
                    ScheduledRunnable.tryPostNow(faceGroupMediaSetGridFragment.scheduledRunnable);
                    return;
                }
                return;
            default:
                PropertyKey propertyKey = FaceGroupMediaSetGridFragment.toolbarVisibleKey;
                FaceGroupMediaSetGridViewModel faceGroupMediaSetGridViewModel = (FaceGroupMediaSetGridViewModel) faceGroupMediaSetGridFragment.viewModel;
                if (faceGroupMediaSetGridViewModel != null) {
                    // In selection mode the toolbar is shown with a count title and the content
                    // view is made INVISIBLE (4), which keeps its layout space; outside selection
                    // mode the toolbar is made invisible and the content view visible.
                    if (((Boolean) faceGroupMediaSetGridFragment.getPropertyValue(SelectableMediaSetListFragment.isSelectionMode)).booleanValue()) {
                        Toolbar toolbar = faceGroupMediaSetGridFragment.toolbar;
                        if (toolbar != null) {
                            // The title comes from a string resource formatted with the
                            // view-model's selected media-set count.
                            toolbar.setTitle(faceGroupMediaSetGridFragment.getString(2131886215, faceGroupMediaSetGridViewModel.getProperty(SelectableMediaSetListViewModel.SELECTED_MEDIA_SET_COUNT)));
                            toolbar.setVisibility(0);
                        }
                        View view3 = faceGroupMediaSetGridFragment.contentView;
                        if (view3 != null) {
                            view3.setVisibility(4);
                        }
                        ToolbarContainer toolbarContainer = faceGroupMediaSetGridFragment.toolbarContainer;
                        // setHidden is called only when the container reports itself hidden, so an
                        // already shown container is left alone.
                        if (toolbarContainer != null && toolbarContainer.isHidden()) {
                            ToolbarContainer.setHidden(toolbarContainer, false, null, 2);
                            return;
                        }
                        return;
                    }
                    View view4 = faceGroupMediaSetGridFragment.toolbar;
                    if (view4 != null) {
                        view4.setVisibility(4);
                    }
                    View view5 = faceGroupMediaSetGridFragment.contentView;
                    if (view5 != null) {
                        view5.setVisibility(0);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

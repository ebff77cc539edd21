/*
 * Implements a binding callback that brings selection marks in the media grid in line with the
 * view model. Media cells get the selected state of their item's key, and section headers get
 * whether their time group is hidden under the fragment's current view mode. Both are looked up
 * only in MULTIPLE selection mode; in any other mode null is passed on.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.lifecycle.MediaGridViewModel;

import app.media2.MediaInfo2;
import app.gallery.filter.MediaSectionHeader;
import app.gallery.filter.SelectionMode;
import app.gallery.filter.ViewMode2;
import app.property.PropertyKey;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.MediaGridViewHolder;
import app.gallery.ui.TagLabelHolder;

public final class MediaGridSelectionBinder implements kotlin.jvm.functions.Function1 {
    public final MediaGridFragment fragment;
    public final MediaGridViewModel model;
    /**
     * Captured when the binder is built, so a binder made for one selection mode keeps that mode
     * even if the fragment's mode changes later.
     */
    public final SelectionMode selectionMode;

    public MediaGridSelectionBinder(SelectionMode selectionMode, MediaGridViewModel mediaGridViewModel, MediaGridFragment mediaGridFragment) {
        this.selectionMode = selectionMode;
        this.model = mediaGridViewModel;
        this.fragment = mediaGridFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        BindingHolder bindingHolder = (BindingHolder) obj;
        app.protobuf.Preconditions.g(bindingHolder, "holder");
        boolean isMediaHolder = bindingHolder instanceof MediaGridViewHolder;
        // Stays null outside MULTIPLE mode, so setSelected and setChecked receive null there
        // rather than false.
        Boolean selected = null;
        MediaGridViewModel mediaGridViewModel = this.model;
        SelectionMode selectionMode = this.selectionMode;
        if (isMediaHolder) {
            MediaGridViewHolder mediaGridViewHolder = (MediaGridViewHolder) bindingHolder;
            if (selectionMode == SelectionMode.MULTIPLE) {
                Object item = mediaGridViewHolder.element;
                app.protobuf.Preconditions.d(item);
                // The element must be a MediaInfo2; any other type fails this cast.
                selected = mediaGridViewModel.isMediaSelected(((MediaInfo2) item).getKey());
            }
            mediaGridViewHolder.setSelected(selected);
        } else if (bindingHolder instanceof TagLabelHolder) {
            TagLabelHolder tagLabelHolder = (TagLabelHolder) bindingHolder;
            if (selectionMode == SelectionMode.MULTIPLE) {
                PropertyKey viewModeKey = MediaGridFragment.VIEW_MODE;
                // The view mode is read from the fragment on each call, so the header state
                // follows the grouping currently shown.
                ViewMode2 viewMode = (ViewMode2) this.fragment.getPropertyValue(viewModeKey);
                Object item = tagLabelHolder.element;
                app.protobuf.Preconditions.d(item);
                selected = mediaGridViewModel.isTimeGroupHidden(viewMode, (MediaSectionHeader) item);
            }
            tagLabelHolder.setChecked(selected);
        }
        return kotlin.Unit.INSTANCE;
    }
}

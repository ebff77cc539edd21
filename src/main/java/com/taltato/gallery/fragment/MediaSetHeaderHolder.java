/*
 * Binds the header cell of a media-set grid. It hides the cell's root container while a selection
 * mode is active, puts the set's title in the badge, and sums up the set's photo and video counts
 * in the label.
 */
package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.filter.MediaItemKey;
import app.gallery.filter.SelectionMode;
import app.gallery.filter.ViewMode2;
import app.gallery.ui.ScreenThumbnailHolder;
import app.media2.MediaSet;

import kotlin.jvm.internal.Intrinsics;

public class MediaSetHeaderHolder extends ScreenThumbnailHolder {
    public MediaSetHeaderHolder(MediaSetMediaGridFragment mediaSetMediaGridFragment, RecyclerView recyclerView, ViewMode2 viewMode2) {
        super(mediaSetMediaGridFragment, recyclerView, viewMode2);
        Intrinsics.checkNotNullParameter(mediaSetMediaGridFragment, "fragment");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(viewMode2, "viewMode");
    }

    @Override
    public final void bindElement(Object mediaItemKey) {
        Intrinsics.checkNotNullParameter(mediaItemKey, "element");
        super.bindElement(mediaItemKey);
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the header's space in the
        // layout while selection is active.
        this.rootContainer.setVisibility(this.gridFragment.getPropertyValue(SelectableMediaListFragment.selectionMode) == SelectionMode.NONE ? 0 : 4);
        refreshLabels();
    }

    /**
     * Reads the media set from the grid fragment on every call, so it can be rerun to refresh the
     * text. A null set sets both the badge and the label to null.
     */
    public final void refreshLabels() {
        String str;
        String str2;
        String str3;
        MediaSet mediaSet = (MediaSet) this.gridFragment.getPropertyValue(MediaSetMediaGridFragment.MEDIA_SET_ITEM_KEY);
        String title = mediaSet != null ? mediaSet.getTitle() : null;
        this.badge.setText(title);
        if (mediaSet != null) {
            int photoCount = mediaSet.getPhotoCount();
            // A count above one uses a formatted string with the number, exactly one uses a fixed
            // string, and zero or less gives no text.
            if (photoCount > 1) {
                str = getFormattedString(2131886397, photoCount);
            } else if (photoCount == 1) {
                str = getStringRes(2131886398);
            } else {
                str = null;
            }
        } else {
            str = null;
        }
        if (mediaSet != null) {
            int videoCount = mediaSet.getVideoCount();
            if (videoCount > 1) {
                str2 = getFormattedString(2131886399, videoCount);
            } else if (videoCount == 1) {
                str2 = getStringRes(2131886400);
            } else {
                str2 = null;
            }
        } else {
            str2 = null;
        }
        // The two parts are joined only when both exist. For example, 3 photos and 0 videos show
        // just the photo text, while 1 photo and 2 videos pass both strings to the combining
        // format.
        if (str != null) {
            if (str2 == null) {
                str3 = str;
            } else {
                str3 = getFormattedString(2131886396, str, str2);
            }
        } else if (str2 != null) {
            str3 = str2;
        } else {
            str3 = null;
        }
        this.label.setText(str3);
    }

    @Override
    public final void bind(Object obj) {
        // The element is cast to MediaItemKey, so binding any other type throws
        // ClassCastException.
        bindElement((MediaItemKey) obj);
    }
}

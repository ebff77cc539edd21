/*
 * Header holder for a media set grid that crops the thumbnail to a face when the grid shows a face
 * group. Color placeholders are dropped here. Face groups with non-empty bounds get a
 * FaceCroppedThumbnail set directly on the view. Every other thumbnail goes through the
 * superclass.
 */
package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.media2.ColorPlaceholder;
import app.media2.FaceCroppedThumbnail;
import app.media2.FaceGroupItem;
import app.media2.ThumbnailSource2;
import app.gallery.filter.ViewMode2;

public final class MediaGridThumbnailAdapter extends MediaSetHeaderHolder {
    @Override
    public final void setThumbnail(ThumbnailSource2 thumbnail) {
        // A ColorPlaceholder reaches neither the view nor the superclass, so nothing changes for
        // it.
        if (!(thumbnail instanceof ColorPlaceholder)) {
            FaceGroupItem faceGroupByKey = null;
            // The MEDIA_SET property may hold any kind of set; only a FaceGroupItem enables
            // cropping.
            Object mediaSet = gridFragment.getPropertyValue(MediaSetMediaGridFragment.MEDIA_SET);
            if (mediaSet instanceof FaceGroupItem) {
                faceGroupByKey = (FaceGroupItem) mediaSet;
            }
            // Face groups show the thumbnail cropped to the face bounds when known.
            if (faceGroupByKey != null && !faceGroupByKey.bounds.isEmpty()) {
                thumbnailView.setThumbnail(new FaceCroppedThumbnail(thumbnail, faceGroupByKey.bounds));
                return;
            }
            super.setThumbnail(thumbnail);
        }
    }

    public MediaGridThumbnailAdapter(MediaSetMediaGridFragment mediaSetMediaGridFragment, RecyclerView recyclerView, ViewMode2 viewMode2) {
        super(mediaSetMediaGridFragment, recyclerView, viewMode2);
    }
}

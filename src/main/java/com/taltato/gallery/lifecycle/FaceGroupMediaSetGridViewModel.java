/*
 * Lists face groups in a selectable grid, ordered by compare, and admits only FaceGroupItem sets
 * both to the list and to selection. getFaceManager hands out the lazily resolved face manager.
 * The thumbnail cache is emptied on each activation change.
 */
package com.taltato.gallery.lifecycle;

import kotlin.text.StringsKt;

import app.core.LazyComponent;

import app.media2.FaceGroupItem;
import app.media2.FaceManager;
import app.media2.MediaSet;
import app.media2.MediaThumbnailCache;

import app.property.ChainedPropertyRef;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import com.taltato.gallery.media.BeldatecFaceManager;

public class FaceGroupMediaSetGridViewModel extends SelectableMediaSetListViewModel {
    public static final ChainedPropertyRef mediaSetComparator =
            new ChainedPropertyRef(SelectableMediaSetListViewModel.mediaSetListLimit);

    public static final PropertyKey<Boolean> isMergingMediaSetsProperty =
            new PropertyKey(FaceGroupMediaSetGridViewModel.class, "IsMergingMediaSets", false, 48);
    public final LazyComponent mediaSetLoader = new LazyComponent(FaceManager.class, false, null);

    /** The face manager (the face store), which merges, renames and resets face groups. */
    public final BeldatecFaceManager getFaceManager() {
        return (BeldatecFaceManager) this.mediaSetLoader.getValue();
    }
    public final MediaThumbnailCache thumbnailCache = new MediaThumbnailCache(33554432L);

    public FaceGroupMediaSetGridViewModel() {
        super(0);
    }

    @Override
    public final void onActivationChanged(boolean active) {
        thumbnailCache.clear();
    }

    @Override
    public final int compare(MediaSet lhs, MediaSet rhs) {
        Preconditions.checkNotNullParameter(lhs, "lhs");
        Preconditions.checkNotNullParameter(rhs, "rhs");
        // Larger count comes first. For example, lhs count 5 and rhs count 8 give 3, so 1 is
        // returned and rhs sorts ahead.
        int countComparison = rhs.getCount() - lhs.getCount();
        if (countComparison > 0) {
            return 1;
        }
        if (countComparison < 0) {
            return -1;
        }
        // With equal counts, a named group precedes one with an empty name. Two named groups
        // compare case-insensitively, so "anna" and "Anna" tie and move on to the next step.
        if (lhs.getName().length() > 0) {
            if (rhs.getName().length() > 0) {
                int nameComparison = StringsKt.compareTo(lhs.getName(), rhs.getName(), true);
                if (nameComparison > 0) {
                    return 1;
                }
                if (nameComparison < 0) {
                    return -1;
                }
            } else {
                return -1;
            }
        } else if (rhs.getName().length() > 0) {
            return 1;
        }
        // The last tie-break is ascending groupId. The casts rely on both sets being
        // FaceGroupItem, the only type shouldTrack accepts.
        return ((FaceGroupItem) lhs).groupId - ((FaceGroupItem) rhs).groupId;
    }

    @Override
    public final boolean shouldTrack(MediaSet mediaSet) {
        return mediaSet instanceof FaceGroupItem;
    }

    @Override
    public final boolean isMediaSetSelectable(MediaSet mediaSet) {
        return mediaSet instanceof FaceGroupItem;
    }
}

/*
 * Offers the media sets that media can be added to, leaving out every key in
 * MEDIA_SET_KEYS_TO_EXCLUDE. It reuses the superclass's tracking, narrows shouldTrack, and
 * rebuilds the whole list whenever the exclusion set changes.
 */
package com.taltato.gallery.lifecycle;

import app.media2.MediaSet;
import app.media2.MediaSetKey;

import app.property.PropertyKey;

import com.taltato.gallery.media.MediaManagerImpl;

import java.util.Iterator;
import java.util.Set;

import app.lists.EmptySceneSet;

import app.protobuf.Preconditions;

public final class MediaSetSelectionViewModel extends MediaSetListViewModel {

    /**
     * Defaults to an empty set; shouldTrack reads this property as a Set of MediaSetKey.
     */
    public static final PropertyKey MEDIA_SET_KEYS_TO_EXCLUDE = new PropertyKey(MediaSetSelectionViewModel.class, "MediaSetKeysToExclude", EmptySceneSet.INSTANCE, 56);

    public MediaSetSelectionViewModel() {
        super(0);
    }

    @Override
    public final void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        super.onPropertyChanged(property, oldValue, newValue);
        if (property.equals(MEDIA_SET_KEYS_TO_EXCLUDE)) {
            // Rebuild the list with the new exclusions.
            Preconditions.checkReference(this);
            this.mediaSetList.clear();
            this.trackedMediaSetKeys.clear();
            Iterator iterator = ((MediaManagerImpl) this.getMediaManager()).getMediaSetKeys().iterator();

            while (iterator.hasNext()) {
                MediaSetKey key = (MediaSetKey) iterator.next();
                this.startTracking(key);
            }
        }
    }

    @Override
    public final boolean shouldTrack(MediaSet mediaSet) {
        boolean tracked = super.shouldTrack(mediaSet);
        boolean result = false;
        if (tracked) {
            MediaSetKey key = mediaSet.getKey();
            result = false;
            if (!((Set) this.getProperty(MEDIA_SET_KEYS_TO_EXCLUDE)).contains(key)) {
                tracked = Preconditions.areEqual(key, MediaSetKey.HIDDEN);
                result = false;
                if (!tracked) {
                    if (Preconditions.areEqual(key, MediaSetKey.TRASH)) {
                        result = false;
                    } else {
                        result = mediaSet.canAddMedia();
                    }
                }
            }
        }

        return result;
    }
}

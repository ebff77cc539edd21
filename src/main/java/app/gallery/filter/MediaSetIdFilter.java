/*
 * Accepts a media item when one of its face entries belongs to the face group setId, and then adds
 * the filter's single SetIdKey to the results. The item's face list is looked up in the view
 * model's mediaKeywordLists map while keywordLock is held.
 */
package app.gallery.filter;

import android.os.Trace;

import app.collection.PlainList;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import app.media2.FaceInfo2;
import app.media2.MediaInfo2;

import app.protobuf.Preconditions;

import app.task.OwnerTrackingLock;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class MediaSetIdFilter extends MediaFilter {
    public final MediaSearchViewModel searchViewModel;
    public final int setId;
    public final SetIdKey setIdKey;

    public MediaSetIdFilter(MediaSearchViewModel searchViewModel, int setId) {
        this.searchViewModel = searchViewModel;
        this.setId = setId;
        // Built once, so every match adds this same key instance.
        this.setIdKey = new SetIdKey(setId);
    }

    @Override
    public boolean accept(MediaInfo2 mediaInfo, PlainList results) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");

        PlainList faces = null;
        OwnerTrackingLock ownerTrackingLock = this.searchViewModel.keywordLock;

        if (ownerTrackingLock != null) {
            ownerTrackingLock.lock();
        } else if (!ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                ownerTrackingLock.lock();
            }
            finally {
                Trace.endSection();
            }
        }

        try {
            faces = (PlainList) this.searchViewModel.mediaKeywordLists.get(mediaInfo.getKey());
        }
        finally {
            // The lock is released in finally once the lookup is done; the list is iterated
            // afterwards without it.
            ownerTrackingLock.unlock();
        }

        if (faces != null && !faces.isEmpty()) {
            Iterator itr = faces.iterator();
            Preconditions.checkNotNullExpressionValue(itr, "iterator(...)");
            while (itr.hasNext()) {
                Object next = itr.next();
                Preconditions.checkNotNullExpressionValue(next, "next(...)");
                FaceInfo2 face = (FaceInfo2) next;
                // Stops at the first face in the group, so the key is added at most once per item.
                if (face.groupId == this.setId) {
                    results.add(this.setIdKey);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        // Filters compare and hash by setId alone; hashCode returns it directly, so group 42
        // hashes to 42.
        return (other instanceof MediaSetIdFilter) &&
                setId == ((MediaSetIdFilter) other).setId;
    }

    @Override
    public int hashCode() {
        return setId;
    }
}

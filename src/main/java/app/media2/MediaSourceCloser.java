/*
 * Wraps a timeline media set so it can be emptied in place and later released through Closeable.
 * clearCaches empties the set's media map, default list, photo and video counts and every open
 * index, then schedules a commit. close detaches the set from the media manager.
 */
package app.media2;

import app.protobuf.Preconditions;

import com.taltato.gallery.media.MediaManagerImpl;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Iterator;

public final class MediaSourceCloser implements Closeable {
    public final TimelineMediaSource cacheHolder;
    public final MediaManagerImpl mediaManager;
    /** The set this closes: the same object as cacheHolder. */
    public final TimelineMediaSource mediaSet;

    public MediaSourceCloser(TimelineMediaSource timelineMediaSource, MediaManagerImpl mediaManagerImpl) {
        this.cacheHolder = timelineMediaSource;
        this.mediaSet = timelineMediaSource;
        this.mediaManager = mediaManagerImpl;
    }

    /**
     * Does nothing when the media map is already empty, so calls after the first clear change
     * nothing.
     */
    public final void clearCaches() {
        MediaSet2 mediaSet = this.cacheHolder;
        Preconditions.checkState(mediaSet);
        HashMap map = mediaSet.mediaMap;
        if (!map.isEmpty()) {
            map.clear();
            mediaSet.defaultMediaInfoList.clear();
            mediaSet.photoCount = 0;
            mediaSet.videoCount = 0;
            Iterator iterator = mediaSet.openMediaInfoLists.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                MediaInfoIndex mediaInfoIndex = (MediaInfoIndex) next;
                mediaInfoIndex.mediaByKey.clear();
                mediaInfoIndex.mediaInfoList.clear();
            }
            // Dropping the current media schedules a commit here unless cached state is in use;
            // the commit below runs in either case.
            if (mediaSet.currentMedia != null) {
                mediaSet.currentMedia = null;
                if (!mediaSet.usingCachedState) {
                    mediaSet.scheduleCommit();
                }
            }
            mediaSet.scheduleCommit();
        }
    }

    @Override
    public final void close() {
        this.mediaManager.detachFromMediaSet(this.cacheHolder, false);
    }
}

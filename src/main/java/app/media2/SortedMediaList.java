/*
 * Sorted view over a MediaInfoIndex's list that belongs to a MediaSet2 owner. copy keeps the same
 * owner and index. closeList with notify true removes the index from the owner's
 * openMediaInfoLists and, when debug logging is on, logs how many remain. Only then does the base
 * class close the list.
 */
package app.media2;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.protobuf.Preconditions;

public final class SortedMediaList extends WrappedMediaList {

    public final MediaSet2 owner;
    public final MediaInfoIndex mediaInfoIndex;

    public SortedMediaList(MediaSet2 owner, MediaInfoIndex source, SortKey sortKey, SortOrder sortOrder) {
        // sortKey and sortOrder reach super before they are checked for null below.
        super(source.mediaInfoList, sortOrder, sortKey);
        Preconditions.checkNotNullParameter(sortKey, "sortKey");
        Preconditions.checkNotNullParameter(sortOrder, "sortDirection");
        this.owner = owner;
        mediaInfoIndex = source;
    }

    public SortedMediaList(MediaSet2 owner, SortedMediaList sourceList) {
        super(sourceList);
        Preconditions.checkNotNullParameter(sourceList, "sourceList");
        this.owner = owner;
        mediaInfoIndex = sourceList.mediaInfoIndex;
    }

    @Override
    public final ReadOnlyList copy() {
        return new SortedMediaList(owner, this);
    }

    @Override
    public final void closeList(boolean notify) {
        if (notify) {
            // When notify is false this removal is skipped, and the index stays in the owner's
            // openMediaInfoLists.
            owner.openMediaInfoLists.remove(mediaInfoIndex);
            if (LogConfig.debugEnabled) {
                String tag = TaskUtils.galleryTag(owner.logTag);
                String message = app.util.StringFormatter.prefixed(owner.openMediaInfoLists.size(), "closeMediaInfoList, count: ");
                if (message == null) {
                    message = "null";
                }
                Log.println(Log.VERBOSE, tag, message);
            }
        }

        super.closeList(notify);
    }
}

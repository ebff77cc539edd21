/*
 * Implements Comparator with a rule picked by kind; the second field holds whatever object that
 * rule reads, such as a ViewModeSorter, a timestamp function, a list view model, a MediaOperation,
 * a SceneGroupMediaSet or a Ranker. The orderings sort keys, media items and media sets.
 */
package app.gallery.filter;

import androidx.collection.MutableLongSet;

import com.taltato.gallery.lifecycle.MediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;

import kotlin.jvm.functions.Function1;

import app.media2.MediaAnalysisFactory;
import app.media2.MediaInfo2;
import app.media2.MediaOperation;
import app.media2.MediaSet;
import app.media2.SceneGroupMediaSet;

import app.event.AppPrefs;

import app.media2.MediaComparators;

import app.protobuf.Preconditions;

import app.util.MediaUtils;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;
    /**
     * Cast per kind: 0 ViewModeSorter, 1 a Function1 returning a Long timestamp, 2
     * MediaSetListViewModel, 3 MediaOperation, 4 SceneGroupMediaSet, and every other kind Ranker.
     */
    public final Object comparator;

    public SortComparator(int i, Object comparator) {
        this.kind = i;
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object p0, Object p1) {
        int i;
        int i2;
        switch (this.kind) {
            case 0:
                // Null keys go last; otherwise keys with more entries come first, then by name
                if (p0 == null) {
                    return p1 == null ? 0 : 1;
                } else if (p1 == null) {
                    return -1;
                } else {
                    // Each size is the entry count of that key's set in keyBuffers; a key with no
                    // set counts as 0.
                    ViewModeSorter viewModeSorter = (ViewModeSorter) this.comparator;
                    MutableLongSet mediaIdBuffer = (MutableLongSet) viewModeSorter.keyBuffers.get(p0);
                    if (mediaIdBuffer != null) {
                        i = mediaIdBuffer.getSize();
                    } else {
                        i = 0;
                    }
                    ViewModeSorter viewModeSorter2 = (ViewModeSorter) this.comparator;
                    MutableLongSet mediaIdBuffer2 = (MutableLongSet) viewModeSorter2.keyBuffers.get(p1);
                    if (mediaIdBuffer2 != null) {
                        i2 = mediaIdBuffer2.getSize();
                    } else {
                        i2 = 0;
                    }
                    if (i != i2) {
                        // Orders by size, largest first: sizes 5 and 2 give 2 - 5 = -3, so the
                        // larger set sorts ahead. Equal sizes fall back to string order, which is
                        // why both keys are cast to String.
                        return i2 - i;
                    }
                    return ((String) p0).compareTo((String) p1);
                }
            case 1:
                MediaInfo2 mediaInfo2 = (MediaInfo2) p0;
                MediaInfo2 mediaInfo22 = (MediaInfo2) p1;
                AppPrefs appPrefs = MediaGridViewModel.displayMediaListsInvalidatedEvent;
                // Both timestamps come from the same function; compareByTimeThenKey decides the
                // ordering.
                return MediaComparators.compareByTimeThenKey(mediaInfo2, mediaInfo22, (Long) ((Function1) this.comparator).invoke(mediaInfo2), (Long) ((Function1) this.comparator).invoke(mediaInfo22));
            case 2:
                MediaSet mediaSet1 = (MediaSet) p0;
                MediaSet mediaSet2 = (MediaSet) p1;
                return ((MediaSetListViewModel) this.comparator).compare(mediaSet1, mediaSet2);
            case 3:
                MediaAnalysisFactory mediaAnalysisFactory = MediaAnalysisManagerImpl.comparator;
                // The operation's result is read as a Number and its int value is returned
                // unchanged.
                return ((Number) ((MediaOperation) this.comparator).invoke(p0, p1)).intValue();
            case 4:
                MediaInfo2 mediaInfo3 = (MediaInfo2) p0;
                MediaInfo2 mediaInfo4 = (MediaInfo2) p1;
                Preconditions.requireNonNull(mediaInfo3);
                float computeRelevance = ((SceneGroupMediaSet) this.comparator).computeRelevance(mediaInfo3);
                Preconditions.requireNonNull(mediaInfo4);
                float computeRelevance2 = ((SceneGroupMediaSet) this.comparator).computeRelevance(mediaInfo4);
                // Nearly equal relevance falls back to date added, then to the media keys
                if (Math.abs(computeRelevance - computeRelevance2) <= 0.001F) {
                    // Relevances 0.5 and 0.5005 differ by 0.0005 and count as equal. The
                    // later-added item then sorts first, and equal dates fall back to key order.
                    long dateAdded = MediaUtils.getDateAdded(mediaInfo4) - MediaUtils.getDateAdded(mediaInfo3);
                    if (dateAdded > 0) {
                        return 1;
                    }
                    if (dateAdded >= 0) {
                        return mediaInfo3.getKey().compareTo(mediaInfo4.getKey());
                    }
                } else if (!(computeRelevance > computeRelevance2)) {
                    return 1;
                }
                return -1;
            default:
                // Orders by rank, highest first: ranks 3 for p0 and 7 for p1 give 7 - 3 = 4, which
                // places p1 ahead.
                return ((Ranker) this.comparator).rank(p1) - ((Ranker) this.comparator).rank(p0);
        }
    }
}

/*
 * Looks up the media item produced by a move, copy or restore once the underlying tasks are done,
 * as a Kotlin zero-argument function. The kind picks the operation: 0 for move, 1 for copy, any
 * other value for restore. It changes only the log and error wording and whether the list is
 * recycled. Each kind scans the given tasks in order and returns the MediaInfo2 for the first
 * result that is a MediaItemDetails whose bucketName2 key is in the source's mediaByKey map. If
 * none matches, it logs an error and throws a RuntimeException naming the media id.
 */
package app.media2;

import android.util.Log;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.util.StringFormatter;
import kotlin.jvm.functions.Function0;
import app.protobuf.ObjectPools;
import app.protobuf.Preconditions;
import app.task.Task;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaStoreTransferTask implements Function0 {

    /**
     * 0 means move, 1 means copy, and anything else means restore.
     */
    public final int kind;
    /**
     * List of finished Task objects to search. For kinds 0 and 1 it is handed to ObjectPools after
     * a hit, so the caller should not use it afterwards.
     */
    public final PlainList medias;
    /**
     * Used only in the log and exception text.
     */
    public final String mediaId;
    public final MediaStoreMediaSource source;

    public MediaStoreTransferTask(PlainList medias, String str, MediaStoreMediaSource mediaStoreMediaSource, int i) {
        this.kind = i;
        this.medias = medias;
        this.mediaId = str;
        this.source = mediaStoreMediaSource;
    }

    @Override
    public final Object invoke() {
        String str = "null";
        String mediaId = this.mediaId;
        MediaStoreMediaSource mediaStoreMediaSource = this.source;
        PlainList medias = this.medias;
        switch (this.kind) {
            case 0:
                {
                    Iterator it = medias.iterator();
                    // The first task whose result is a burst frame with a known group wins;
                    // later tasks are not inspected.
                    Preconditions.requireValue(it, "iterator(...)");
                    while (it.hasNext()) {
                        Object next = it.next();
                        Preconditions.requireValue(next, "next(...)");
                        Object taskResult = ((Task) next).getResult();
                        MediaItemDetails faceMediaSource;
                        // getResult is read as is; a result of another type, or null, is skipped
                        // rather than failing.
                        if (taskResult instanceof MediaItemDetails) {
                            faceMediaSource = (MediaItemDetails) taskResult;
                        } else {
                            faceMediaSource = null;
                        }
                        if (faceMediaSource != null) {
                            // The lookup key is the details' bucketName2; a result whose key is
                            // not in mediaByKey is skipped and the scan goes on.
                            MediaInfo2 mediaOrNull = (MediaInfo2) mediaStoreMediaSource.mediaByKey.get(faceMediaSource.bucketName2);
                            if (mediaOrNull != null) {
                                AtomicLong counter = CollectionTracking.counter;
                                // Recycled only on a hit, just before returning; on a miss the
                                // list is left alone and the exception below is thrown.
                                ObjectPools.recycleList(medias);
                                return mediaOrNull;
                            }
                        }
                    }
                    // Reached when the list is empty or no result resolves, for example three
                    // tasks whose keys are all absent from mediaByKey. The caller then sees Media
                    // <id> not found after moving.
                    String tag = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    String message = StringFormatter.concat(new StringBuilder("moveMediaAsyncImpl, media "), mediaId, " not found after moving");
                    if (message != null) {
                        String text = message.toString();
                        if (text != null) {
                            str = text;
                        }
                    }
                    Log.println(6, galleryTag, str);
                    throw new RuntimeException(StringFormatter.concat("Media ", mediaId, " not found after moving."));
                }
            case 1:
                {
                    // Same search as the move case; only the copy wording of the messages differs.
                    Iterator it = medias.iterator();
                    Preconditions.requireValue(it, "iterator(...)");
                    while (it.hasNext()) {
                        Object next = it.next();
                        Preconditions.requireValue(next, "next(...)");
                        Object taskResult = ((Task) next).getResult();
                        MediaItemDetails faceMediaSource;
                        if (taskResult instanceof MediaItemDetails) {
                            faceMediaSource = (MediaItemDetails) taskResult;
                        } else {
                            faceMediaSource = null;
                        }
                        if (faceMediaSource != null) {
                            MediaInfo2 mediaOrNull = (MediaInfo2) mediaStoreMediaSource.mediaByKey.get(faceMediaSource.bucketName2);
                            if (mediaOrNull != null) {
                                AtomicLong counter = CollectionTracking.counter;
                                ObjectPools.recycleList(medias);
                                return mediaOrNull;
                            }
                        }
                    }
                    String tag = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    String message = StringFormatter.concat(new StringBuilder("copyMediaAsyncImpl, media "), mediaId, " not found after copying");
                    if (message != null) {
                        String text = message.toString();
                        if (text != null) {
                            str = text;
                        }
                    }
                    Log.println(6, galleryTag, str);
                    throw new RuntimeException(StringFormatter.concat("Media ", mediaId, " not found after copying."));
                }
            default:
                {
                    // Same search again for restore, except the list is not recycled on a hit.
                    Iterator it = medias.iterator();
                    Preconditions.requireValue(it, "iterator(...)");
                    while (it.hasNext()) {
                        Object next = it.next();
                        Preconditions.requireValue(next, "next(...)");
                        Object taskResult = ((Task) next).getResult();
                        MediaItemDetails faceMediaSource;
                        if (taskResult instanceof MediaItemDetails) {
                            faceMediaSource = (MediaItemDetails) taskResult;
                        } else {
                            faceMediaSource = null;
                        }
                        if (faceMediaSource != null) {
                            MediaInfo2 mediaOrNull = (MediaInfo2) mediaStoreMediaSource.mediaByKey.get(faceMediaSource.bucketName2);
                            if (mediaOrNull != null) {
                                return mediaOrNull;
                            }
                        }
                    }
                    String tag = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    String message = StringFormatter.concat(new StringBuilder("restoreMediaAsyncImpl, media "), mediaId,
                            " not found after restoration");
                    if (message != null) {
                        String text = message.toString();
                        if (text != null) {
                            str = text;
                        }
                    }
                    Log.println(6, galleryTag, str);
                    throw new RuntimeException(StringFormatter.concat("Media ", mediaId, " not found after restoration."));
                }
        }
    }
}

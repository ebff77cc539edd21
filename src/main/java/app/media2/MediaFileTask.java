/*
 * Bundles the arguments of one of two media-store operations into a Function0 and runs the chosen
 * one on invoke; the constructor used fixes the type. Type 0 opens a media item as an
 * AssetFileDescriptor in read or write mode. Items still being processed by the camera are routed
 * through a provider URI built from the media id. Type 1 rebuilds a media info from the source's
 * cache with a new bucket, size and MIME type, marks it corrupted, and publishes it back to the
 * source. Either path logs an error and throws when it cannot produce a result.
 */
package app.media2;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import app.collection.IdCounter;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.protobuf.ObjectPools;
import app.task.CancellationToken;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.LongRef;
import app.protobuf.Preconditions;
import com.taltato.gallery.media.MediaStoreMediaSource;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaFileTask implements kotlin.jvm.functions.Function0 {
    /**
     * Selects the branch in invoke: 0 comes from the open-file constructor, 1 from the update
     * constructor.
     */
    public final int type;
    /**
     * Generic slots whose meaning depends on type. For 0 they hold the cancellation token, the
     * media info and the open options; for 1 they hold the bucket ObjectRef, the size LongRef and
     * the MIME-type ObjectRef.
     */
    public final Object first;
    public final Object second;
    public final long mediaId;
    public final Serializable third;
    public final MediaStoreMediaSource source;

    /**
     * Captures an open-file request. The media id is used only for the processing URI and the log
     * messages; ordinary items take their URI from the media info.
     */
    public MediaFileTask(CancellationToken cancellationToken, BaseMediaInfo baseMediaInfo, long j, MediaOpenOptions sortOrder, MediaStoreMediaSource mediaStoreMediaSource) {
        this.type = 0;
        this.first = cancellationToken;
        this.second = baseMediaInfo;
        this.mediaId = j;
        this.third = sortOrder;
        this.source = mediaStoreMediaSource;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                // Cancellation is checked before any provider work starts, so a cancelled request
                // throws here instead of opening a descriptor.
                Uri proxyUri = MediaStoreMediaSource.PROXY_URI;
                ((CancellationToken) this.first).throwIfCancelled();
                BaseMediaInfo baseMediaInfo = (BaseMediaInfo) this.second;
                Uri uri;
                boolean isProcessing;
                // Only media still being processed by the camera gets a synthetic provider URI;
                // for id 42 that is the processing path ending in /42. Every other location uses
                // the media info's own URI.
                switch (baseMediaInfo.getLocation()) {
                    case PROCESSING_BY_CAMERA:
                        uri = Uri.parse("content://com.example.camera.provider.SpecialTypeProvider/processing/" + this.mediaId);
                        isProcessing = true;
                        break;
                    default:
                        uri = baseMediaInfo.getUri();
                        isProcessing = false;
                        break;
                }
                // Mode defaults to read and only the WRITE option switches it to w, so any other
                // option value opens read-only.
                String str = "r";
                switch ((MediaOpenOptions) this.third) {
                    case WRITE:
                        str = "w";
                        break;
                }
                AssetFileDescriptor assetFileDescriptor;
                // Processing items go through runWithUri with the URI they are opened on, and
                // ordinary ones through queryWithUri. The last AssetFileOpener argument differs
                // between the two paths.
                if (isProcessing) {
                    Preconditions.checkNotNull(uri);
                    assetFileDescriptor = (AssetFileDescriptor) this.source.runWithUri(uri, new AssetFileOpener(uri, str, 0));
                } else {
                    assetFileDescriptor = (AssetFileDescriptor) this.source.queryWithUri(new AssetFileOpener(uri, str, 1));
                }
                // A non-null descriptor is the result; a null one falls through to logging and an
                // exception, so callers never receive null.
                if (assetFileDescriptor != null) {
                    return assetFileDescriptor;
                }
                String str2 = LogConfig.TAG;
                this.source.getClass();
                String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                StringBuilder sb = new StringBuilder("openMediaFileAsync, unable to open file of media ");
                sb.append(this.mediaId);
                String str3 = sb.toString();
                String string = str3.toString();
                if (string == null) {
                    string = "null";
                }
                // Logged at error priority (6) under the source's tag, before the exception
                // carries a shorter message with the same id.
                Log.println(6, galleryTag, string);
                StringBuilder sb2 = new StringBuilder("Unable to open file of media ");
                sb2.append(this.mediaId);
                sb2.append('.');
                throw new RuntimeException(sb2.toString());
            default:
                // Type 1 starts from the cached info for the id; a missing entry skips all updates
                // and ends in the not-found exception below.
                BaseMediaInfo baseMediaInfo2 = (BaseMediaInfo) this.source.mediaInfoById.get(this.mediaId);
                if (baseMediaInfo2 != null) {
                    // The info returned here is what gets modified and published, not the entry
                    // read from mediaInfoById.
                    BaseMediaInfo baseMediaInfoCopyMediaInfo$default = MediaStoreMediaSource.copyMediaInfo(this.source, baseMediaInfo2, null, 6);
                    if (baseMediaInfoCopyMediaInfo$default instanceof MediaItemDetails) {
                        ObjectRef bucketRef = (ObjectRef) this.first;
                        Object bucket = bucketRef.element;
                        // The bucket change applies only to MediaItemDetails, and only when a new
                        // bucket is set and differs from the current one.
                        if (bucket != null) {
                            MediaItemDetails mediaItemDetails = (MediaItemDetails) baseMediaInfoCopyMediaInfo$default;
                            if (!Preconditions.areEqual(mediaItemDetails.bucketName2, bucket)) {
                                Set set = mediaItemDetails.groupedKeys;
                                // A new HashSet is built and reassigned rather than editing
                                // groupedKeys in place. Keys matched by the filter on the old
                                // bucket are dropped and a MediaStore key for the new bucket is
                                // added: for a move from A to B, keys filtered against A go and
                                // (MediaStore, B) joins.
                                HashSet set1 = new HashSet<>(set);
                                String oldBucket = mediaItemDetails.bucketName2;
                                MediaFilter3 mediaFilter3 = new MediaFilter3(oldBucket, 1);
                                set1.removeIf(new FilterPredicate(mediaFilter3, 1));
                                Object newBucket = bucketRef.element;
                                Preconditions.checkNotNull(newBucket);
                                set1.add(new MediaKey("MediaStore", (String) newBucket));
                                mediaItemDetails.groupedKeys = set1;
                                mediaItemDetails.bucketName2 = (String) bucketRef.element;
                            }
                        }
                    }
                    // Size is always overwritten from the LongRef, while a null MIME type in its
                    // ObjectRef keeps the copy's current type.
                    long i = ((LongRef) this.second).element;
                    baseMediaInfoCopyMediaInfo$default.setSize(i);
                    String str5 = (String) ((ObjectRef) this.third).element;
                    if (str5 == null) {
                        str5 = baseMediaInfoCopyMediaInfo$default.getMimeType2();
                    }
                    baseMediaInfoCopyMediaInfo$default.setMimeType(str5);
                    // Every update from this path ends not playable and corrupted, whatever the
                    // previous flags were.
                    baseMediaInfoCopyMediaInfo$default.setPlayable(false);
                    baseMediaInfoCopyMediaInfo$default.setCorrupted(true);
                    AtomicLong counter = IdCounter.counter;
                    // The single-item list comes from a pool and is returned in finally, so it is
                    // recycled even if the listener call throws.
                    PlainList plainListWith = ObjectPools.obtainListWith(baseMediaInfoCopyMediaInfo$default);
                    try {
                        this.source.onMediaInfoAddedOrUpdated(plainListWith, true);
                    } finally {
                        ObjectPools.recycleList(plainListWith);
                    }
                    // Returns the same object that was just published to the source.
                    return baseMediaInfoCopyMediaInfo$default;
                }
                // Reached only when the id has no cached info; logs at error priority and throws.
                String str6 = LogConfig.TAG;
                String galleryTag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                StringBuilder sb3 = new StringBuilder("deleteMediaAsyncImpl, media ");
                sb3.append(this.mediaId);
                sb3.append(" not found after deletion");
                String str7 = sb3.toString();
                String string2 = str7.toString();
                if (string2 == null) {
                    string2 = "null";
                }
                Log.println(6, galleryTag2, string2);
                StringBuilder sb4 = new StringBuilder("Media ");
                sb4.append(this.mediaId);
                sb4.append(" not found after deletion.");
                throw new RuntimeException(sb4.toString());
        }
    }

    /**
     * Captures an update request. The refs are read only when invoke runs, so values stored in
     * them after construction are the ones applied.
     */
    public MediaFileTask(MediaStoreMediaSource mediaStoreMediaSource, long j, ObjectRef deferred, LongRef intRef, ObjectRef deferred2) {
        this.type = 1;
        this.source = mediaStoreMediaSource;
        this.mediaId = j;
        this.first = deferred;
        this.second = intRef;
        this.third = deferred2;
    }
}

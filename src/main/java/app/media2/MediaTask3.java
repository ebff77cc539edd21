/*
 * Packs four deferred media operations into one Function0, chosen by the kind that each
 * constructor fixes. Kind 0 permanently deletes an item through the media provider. Kind 1 looks
 * up, after a deletion, the entry keyed by a task result's bucketName2. Kind 2 refreshes a
 * restored item and publishes it. Kind 3 reads a cached thumbnail file from disk. The fields
 * source, target and payload hold a different type for each kind and are cast back in invoke, so
 * each constructor's parameter types set what its branch may cast to. The first three kinds log
 * and throw when media can't be deleted or found, while the thumbnail read returns null for
 * absent, mismatched or broken files.
 */
package app.media2;

import app.drarevia.DrareViaInfoStore;
import app.collection.PlainList;
import app.collection.TaskUtils;
import kotlin.Unit;
import app.entry.callbacks.SwitchLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import app.protobuf.FileUtils;
import app.protobuf.ObjectPools;
import app.util.StringFormatter;
import app.task.CancellationToken;
import app.task.Task;
import app.naming.NameGenerator;
import android.os.OperationCanceledException;
import android.os.Trace;
import android.util.Log;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class MediaTask3 implements Function0 {
    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: {
        CancellationToken token = (CancellationToken) this.target;
        // The only cancellation check in this kind, and it comes before the provider call; once
        // queryWithUri starts, the rest of the step runs to the end.
        token.throwIfCancelled();
        Log.println(3, TaskUtils.tag("MediaStoreMediaSource"), "deleteMediaAsyncImpl, start deleting media " + this.mediaId + " permanently");
        BaseMediaInfo blockUpdate = (BaseMediaInfo) this.payload;
        MediaStoreMediaSource source = (MediaStoreMediaSource) this.source;
        // Anything but a true result, null included, is logged at error level and thrown as a
        // RuntimeException, so the store below is touched only after a success.
        Boolean isSuccess = (Boolean) source.queryWithUri(new SwitchLambda(4, blockUpdate));
        if (isSuccess == null || !isSuccess.booleanValue()) {
            Log.println(6, TaskUtils.tag("MediaStoreMediaSource"), String.valueOf(StringFormatter.join(this.mediaId, "deleteMediaAsyncImpl, failed to delete media ", " from media provider")));
            throw new RuntimeException(StringFormatter.join(this.mediaId, "Failed to delete media ", " from media provider."));
        }
        // Only entry items get a removal from the DrareViaInfoStore, which is created on the
        // source the first time it is needed. The item's originalPath keys the removal; with no
        // path only a warning is logged and the task still succeeds.
        if (blockUpdate.isEntry()) {
            DrareViaInfoStore imageCache = source.mediaStoreCache;
            if (imageCache == null) {
                imageCache = new DrareViaInfoStore(source);
                source.mediaStoreCache = imageCache;
            }
            String uuid = blockUpdate.originalPath;
            if (uuid != null) {
                imageCache.remove(uuid);
            } else {
                Log.println(5, TaskUtils.tag("MediaStoreMediaSource"), String.valueOf(StringFormatter.concat("deleteMediaAsyncImpl, cannot find UUID from ", this.mediaId)));
            }
        }
        return Unit.INSTANCE;
            }
            case 1: {
        MediaInfo2 updatedFolder = null;
                    // When the permanent-delete bit (IdAllocator.firstId) is set in the options, the
                    // scan is skipped and null is returned.
                    if ((IdAllocator.firstId & this.mediaId) == 0L) {
                        // Task results are read in list order. Null results and results of other
                        // types are skipped, and the first MediaItemDetails ends the scan. Its
                        // bucketName2 keys mediaInfoByKey, and that lookup is returned as it is,
                        // even when it is null.
                        Iterator it = ((PlainList) this.target).iterator();
                        while (true) {
                            if (it.hasNext()) {
                                MediaInfo2 info = (MediaInfo2) ((Task) it.next()).getResult();
                                if (info != null && (info instanceof MediaItemDetails)) {
                                    updatedFolder = (MediaInfo2) ((MediaStoreMediaSource) this.source).mediaInfoByKey.get(((MediaItemDetails) info).bucketName2);
                                    break;
                                }
                            } else {
                                // Reached only when no task gave a MediaItemDetails; payload is
                                // the media name used in both messages.
                                String name = (String) this.payload;
                                Log.println(6, TaskUtils.tag("MediaStoreMediaSource"), String.valueOf(StringFormatter.finish(new StringBuilder("deleteMediaAsyncImpl, media "), name, " not found after deletion")));
                                throw new RuntimeException(StringFormatter.concat("Media ", name, " not found after deletion."));
                            }
                        }
                    }
                    return updatedFolder;
            }
            case 2: {
        MediaStoreMediaSource source = (MediaStoreMediaSource) this.source;
        // The restored media must already be in mediaInfoById; otherwise the failure is logged and
        // thrown.
        BaseMediaInfo info = (BaseMediaInfo) source.mediaInfoById.get(this.mediaId);
        if (info == null) {
            Log.println(6, TaskUtils.tag("MediaStoreMediaSource"), String.valueOf(StringFormatter.join(this.mediaId, "restoreMediaAsyncImpl, media ", " not found after restoration")));
            throw new RuntimeException(StringFormatter.join(this.mediaId, "Media ", " not found after restoration."));
        }
        // The object returned by updateMediaInfo, not the cached entry, is the one edited and
        // published below.
        BaseMediaInfo updatedInfo = (BaseMediaInfo) MediaStoreMediaSource.updateMediaInfo(source, info, null, 6);
        if (updatedInfo instanceof MediaItemDetails) {
            ObjectRef restoredKey = (ObjectRef) this.target;
            Object key = restoredKey.element;
            if (key != null) {
                MediaItemDetails faceInfo = (MediaItemDetails) updatedInfo;
                // The bucket changes only when target holds a non-null key that differs from the
                // current bucketName2. For example, current key A with restored key B rewrites the
                // keys, while A with A leaves them alone.
                if (!Preconditions.areEqual(faceInfo.bucketName2, key)) {
                    Set set = faceInfo.groupedKeys;
                    // The grouped keys are rebuilt in a new set, so the old set object stays as it
                    // was. Keys accepted by the filter built on the old bucketName2 are removed, a
                    // MediaStore key for the new name is added, and then the new set and the new
                    // name are stored.
                    HashSet hashSet = new HashSet(set);
                    hashSet.removeIf(new FilterPredicate(new MediaFilter3(faceInfo.bucketName2, 2), 2));
                    Object newKey = restoredKey.element;
                    Preconditions.checkNotNull(newKey);
                    String str2 = (String) newKey;
                    hashSet.add(new MediaKey("MediaStore", str2));
                    faceInfo.groupedKeys = hashSet;
                    faceInfo.bucketName2 = (String) restoredKey.element;
                }
            }
        }
        // Restoration clears the expiry to 0, the corrupted flag and the processing state. It
        // keeps the current MIME type unless payload carries one.
        updatedInfo.setDateExpires(0L);
        String mimeType = (String) ((ObjectRef) this.payload).element;
        updatedInfo.setMimeType(mimeType == null ? updatedInfo.getMimeType() : mimeType);
        updatedInfo.setCorrupted(false);
        updatedInfo.setProcessingState(MediaKind.NONE);
        // The single-item list comes from the pool and goes back to it whether
        // onMediaInfoAddedOrUpdated returns or throws.
        PlainList updates = ObjectPools.obtainListWith(updatedInfo);
        try {
            source.onMediaInfoAddedOrUpdated(updates, true);
            ObjectPools.recycleList(updates);
            return updatedInfo;
        } catch (Throwable th) {
            ObjectPools.recycleList(updates);
            throw th;
        }
            }
            default: {
                ThumbnailDiskCache cache = (ThumbnailDiskCache) this.source;
                CancellationToken token = (CancellationToken) this.target;
                MediaInfoWithSize info = (MediaInfoWithSize) this.payload;
                // The whole read runs inside a trace section named by the cache, and the finally
                // block closes that section even on an early return or a failure.
                Trace.beginSection(cache.getSection);
                try {
                    // This check sits outside the catch below, so a cancellation here reaches the
                    // caller instead of becoming null.
                    token.throwIfCancelled();
                    String path = cache.pathFor(info);
                    FileSnapshot entry = (FileSnapshot) cache.entriesByPath.get(path);
                    // An unknown path is registered from disk only if the cache isn't interrupted
                    // and the file exists. Registering adds the file's length to totalBytes, so a
                    // 2048-byte file raises it by 2048.
                    if (entry == null) {
                        if (cache.interrupted) {
                            return null;
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            return null;
                        }
                        entry = new FileSnapshot(file);
                        cache.totalBytes += file.length();
                        cache.entriesByPath.put(path, entry);
                    }
                    try {
                        FileInputStream stream = new FileInputStream(entry.file);
                        MultiBitmapThumbnail imageSource = null;
                        try {
                            // There are three outcomes. True goes on to read the thumbnail. False
                            // leaves imageSource null, so the task returns null. Null unlinks the
                            // file and deletes it as corrupted.
                            Boolean isMatch = cache.checkKeyMatches(info, entry.file, stream);
                            if (isMatch != null) {
                                // A mismatching file is kept; only unreadable files are removed.
                                if (isMatch.booleanValue()) {
                                    // The key check has already read from this stream, so it is
                                    // rewound to the start before the thumbnail is read.
                                    stream.getChannel().position(0L);
                                    imageSource = cache.readThumbnailFromFileOrnNull(info, entry.file, stream);
                                    if (imageSource == null) {
                                        // A file that matches but yields no thumbnail is passed to
                                        // unlink, its file is deleted, and a warning is logged.
                                        cache.unlink(entry);
                                        FileUtils.delete(entry.file);
                                        Log.w(TaskUtils.tag(cache.logTag), "getAsync, remove corrupted file of thumbnail of media " + info.mediaKey + ", data size: " + NameGenerator.formatSize(cache.totalBytes) + "/" + cache.sizeText);
                                    }
                                }
                            } else {
                                cache.unlink(entry);
                                FileUtils.delete(entry.file);
                                Log.w(TaskUtils.tag(cache.logTag), "getAsync, remove corrupted file of thumbnail of media " + info.mediaKey + ", data size: " + NameGenerator.formatSize(cache.totalBytes) + "/" + cache.sizeText);
                            }
                        } catch (Throwable th2) {
                            // On any failure inside, the stream is handed to closeFinally with the
                            // error, which then goes on to the outer catch.
                            Preconditions.closeFinally(stream, th2);
                            throw th2;
                        }
                        stream.close();
                        if (imageSource == null) {
                            return null;
                        }
                        token.throwIfCancelled();
                        // Flag bit 4 returns the thumbnail without calling promote; otherwise
                        // promote must return true. With flags 5, 5 & 4 = 4, so the thumbnail
                        // comes back at once; with flags 1, 1 & 4 = 0, so promote decides.
                        if ((this.mediaId & 4L) != 0L || cache.promote(info.mediaKey, entry)) {
                            return imageSource;
                        }
                        return null;
                    } catch (Throwable th3) {
                        // Every failure here ends in null. All failures except
                        // OperationCanceledException are also logged and the entry unlinked,
                        // which, unlike the corrupt-file cases, leaves the file on disk.
                        if (!(th3 instanceof OperationCanceledException)) {
                            Log.e(TaskUtils.tag(cache.logTag), "getOrNullAsync, cached thumbnail file of media " + info.mediaKey + " open failed", th3);
                            cache.unlink(entry);
                        }
                        return null;
                    }
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    /**
     * Holds a media id for kinds 0 and 2, the option bits for kind 1 and the flag bits for kind 3.
     */
    public final long mediaId;
    /**
     * Set only by the constructors, to 0, 1, 2 or 3, and it fixes the branch that invoke takes;
     * kind 3 runs in the default branch.
     */
    public final int kind;
    /**
     * The type held by source, target and payload depends on kind; each constructor shows what
     * invoke casts them back to.
     */
    public final Object source;
    public final Object target;
    public final Object payload;

    public MediaTask3(CancellationToken token, MediaStoreMediaSource source, long mediaId, BaseMediaInfo blockUpdate) {
        this.kind = 0;
        this.target = token;
        this.source = source;
        this.mediaId = mediaId;
        this.payload = blockUpdate;
    }

    public MediaTask3(MediaStoreMediaSource source, long mediaId, ObjectRef target, ObjectRef payload) {
        this.kind = 2;
        this.source = source;
        this.mediaId = mediaId;
        this.target = target;
        this.payload = payload;
    }

    public MediaTask3(long mediaId, MediaStoreMediaSource source, PlainList target, String payload) {
        this.kind = 1;
        this.mediaId = mediaId;
        this.target = target;
        this.payload = payload;
        this.source = source;
    }

    public MediaTask3(ThumbnailDiskCache source, CancellationToken token, MediaInfoWithSize info, long flags) {
        this.kind = 3;
        this.source = source;
        this.target = token;
        this.payload = info;
        this.mediaId = flags;
    }
}

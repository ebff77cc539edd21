/*
 * Rebuilds the media info of a moved item and publishes it back to the MediaStoreMediaSource.
 * invoke looks up the current info by mediaId and copies it. It then rewrites the path, name, mime
 * type, bucket and path-prefix flags, and adjusts the MediaStore grouping for MediaItemDetails.
 * Finally it passes the copy through onMediaInfoAddedOrUpdated and returns it. The Ref fields are
 * read only when invoke runs, so the values the caller stores in them after construction are the
 * ones applied.
 */
package app.media2;

import android.util.Log;

import app.collection.Caches;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.protobuf.ObjectPools;
import app.task.OwnerTrackingLock;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.naming.NameGenerator;
import app.util.StringFormatter;

public final class MoveMediaTask implements kotlin.jvm.functions.Function0 {

    public final MediaStoreMediaSource source;
    public final long mediaId;
    public final File destinationFile;
    public final kotlin.jvm.internal.Ref.ObjectRef newName;
    public final kotlin.jvm.internal.Ref.ObjectRef newMimeType;
    public final String newPath;
    public final kotlin.jvm.internal.Ref.ObjectRef newVolumeName;
    public final kotlin.jvm.internal.Ref.IntRef newDateModified;
    public final kotlin.jvm.internal.Ref.BooleanRef newFavorite;

    public MoveMediaTask(MediaStoreMediaSource source, long mediaId, File destinationFile, kotlin.jvm.internal.Ref.ObjectRef newName, kotlin.jvm.internal.Ref.ObjectRef newMimeType, String newPath, kotlin.jvm.internal.Ref.ObjectRef newVolumeName, kotlin.jvm.internal.Ref.IntRef dateModified, kotlin.jvm.internal.Ref.BooleanRef favorite) {
        this.source = source;
        this.mediaId = mediaId;
        this.destinationFile = destinationFile;
        this.newName = newName;
        this.newMimeType = newMimeType;
        this.newPath = newPath;
        this.newVolumeName = newVolumeName;
        this.newDateModified = dateModified;
        this.newFavorite = favorite;
    }

    @Override
    public final Object invoke() {
        return a();
    }

    /**
     * When the id is no longer in mediaInfoById, this logs at error priority and throws a
     * RuntimeException, and nothing is published.
     */
    public final Object a() {
        BaseMediaInfo mediaInfo = (BaseMediaInfo) this.source.mediaInfoById.get(this.mediaId);
        if (mediaInfo != null) {
            BaseMediaInfo imageInfo = MediaStoreMediaSource.copyMediaInfo(this.source, mediaInfo, null, 6);
            imageInfo.setDisplayName2(this.destinationFile.getAbsolutePath());
            imageInfo.setDisplayName((String) this.newName.element);
            imageInfo.setMimeType2((String) this.newMimeType.element);
            imageInfo.setBucketName(this.newPath);
            OwnerTrackingLock lock = Caches.enabledFlag;
            // Each flag is true when the name generated from newPath starts with the string the
            // matching state holder currently holds. The comparison is case-sensitive (ignoreCase
            // is false).
            imageInfo.setImagePath(kotlin.text.StringsKt.startsWith(NameGenerator.generateName(this.newPath), (String) this.source.imagesStateHolder.get(), false));
            imageInfo.setVolumePath(kotlin.text.StringsKt.startsWith(NameGenerator.generateName(this.newPath), (String) this.source.volumeStateHolder.get(), false));
            imageInfo.setFilesPath(kotlin.text.StringsKt.startsWith(NameGenerator.generateName(this.newPath), (String) this.source.filesStateHolder.get(), false));
            if (imageInfo instanceof MediaItemDetails) {
                MediaItemDetails mediaItem = (MediaItemDetails) imageInfo;
                String volumeName = mediaItem.bucketName2;
                // The grouped keys are rebuilt only when this check fails for the old bucketName2
                // and the new volume name.
                if (!app.protobuf.Preconditions.a(volumeName, this.newVolumeName.element)) {
                    Set keys = mediaItem.groupedKeys;
                    // A new HashSet is filled and then assigned, so the previous groupedKeys set
                    // is not modified in place.
                    HashSet collection = new HashSet<>(keys);
                    String bucketName = mediaItem.bucketName2;
                    if (bucketName != null) {
                        // Entries matched by a MediaFilter3 built from the old bucket name are
                        // dropped before the new MediaStore key is added. A null old name drops
                        // nothing, and a null new name adds nothing.
                        MediaFilter3 filterPredicate = new MediaFilter3(bucketName, 0);
                        collection.removeIf(new FilterPredicate(filterPredicate, 0));
                    }
                    if (this.newVolumeName.element != null) {
                        collection.add(new MediaKey("MediaStore", (String) this.newVolumeName.element));
                    }
                    mediaItem.groupedKeys = collection;
                    mediaItem.bucketName2 = (String) this.newVolumeName.element;
                }
                // rotation and trashed2 take the caller's date-modified and favorite values only
                // when a new volume name is set; otherwise they reset to -1 and false.
                if (this.newVolumeName.element != null) {
                    mediaItem.rotation = this.newDateModified.element;
                    mediaItem.trashed2 = this.newFavorite.element;
                } else {
                    mediaItem.rotation = -1;
                    mediaItem.trashed2 = false;
                }
            }
            // The single-item pooled list is recycled in finally, whether the update call returns
            // or throws.
            PlainList mediaItemList = ObjectPools.obtainListWith(imageInfo);
            try {
                this.source.onMediaInfoAddedOrUpdated(mediaItemList, true);
                return imageInfo;
            } finally {
                ObjectPools.recycleList(mediaItemList);
            }
        } else {
            String tag = LogConfig.TAG;
            String tag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
            String message = StringFormatter.wrapLong(this.mediaId, "moveMediaAsyncImpl, media ", " not found after moving");
            if (message == null) {
                message = "null";
            } else {
                message.toString();
            }
            Log.println(6, tag2, message);
            throw new RuntimeException(StringFormatter.wrapLong(this.mediaId, "Media ", " not found after moving."));
        }
    }
}

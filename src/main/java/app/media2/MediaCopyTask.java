/*
 * Copies one media item into a new MediaStore row, or moves one to the trash, as a one-argument
 * function whose branch the constructor fixes through mode. Mode 0 takes a MediaStoreClient and
 * inserts a pending row. It then streams the bytes, carries over the extra JSON info and the file
 * time, clears the pending flag and returns a Boolean. Mode 1 takes a TaskContext and hands the
 * work to HidingMediaTask or MediaProviderUpdateTask through source.queryWithUri, returning Unit.
 * Both branches write a result into the shared LongRef idHolder: the new row id, or the trash
 * expiry time.
 */
package app.media2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.os.Trace;
import android.provider.MediaStore;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import app.category.MediaCategory;
import app.provider.MediaProviderUpdateTask;
import app.task.CancellationToken;
import app.task.TaskContext;
import kotlin.text.StringsKt;
import app.util.FilePathResolver;
import app.util.MediaFileTransfer;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class MediaCopyTask implements Function1 {
    /**
     * 0 selects the copy branch and any other value the trash branch; each constructor fixes it,
     * and it decides how primary, secondary and the invoke argument are cast.
     */
    public final int mode;
    /**
     * Typed Serializable so it can hold either a String target path (mode 0) or an ObjectRef (mode
     * 1); secondary follows the same split, holding the relative path in mode 0.
     */
    public final Serializable primary;
    public final BaseMediaInfo item;
    /**
     * Out-parameter shared with the caller: mode 0 stores the new row id, or -1 when the pending
     * flag cannot be cleared; the entry case of mode 1 stores the trash expiry in milliseconds.
     */
    public final LongRef idHolder;
    public final CancellationToken control;
    public final MediaStoreMediaSource source;
    public final long mediaId;
    public final Serializable secondary;

    /**
     * Builds a copy task; targetPath is used only to decide whether the destination lies under the
     * media manager's root directory, while relativePath becomes the new row's relative_path.
     */
    public MediaCopyTask(long mediaId, BaseMediaInfo item, MediaStoreMediaSource source, CancellationToken control,
            String targetPath, String relativePath, LongRef idHolder) {
        this.mode = 0;
        this.primary = targetPath;
        this.item = item;
        this.idHolder = idHolder;
        this.control = control;
        this.source = source;
        this.mediaId = mediaId;
        this.secondary = relativePath;
    }

    /**
     * Builds a trash task; the two ObjectRefs are passed unchanged to MediaProviderUpdateTask.
     */
    public MediaCopyTask(CancellationToken control, long mediaId, BaseMediaInfo item, LongRef idHolder,
            MediaStoreMediaSource source, ObjectRef primaryRef, ObjectRef secondaryRef) {
        this.mode = 1;
        this.control = control;
        this.mediaId = mediaId;
        this.item = item;
        this.idHolder = idHolder;
        this.source = source;
        this.primary = primaryRef;
        this.secondary = secondaryRef;
    }

    @Override
    public final Object invoke(Object o) {
        // Every Throwable raised in either branch, including checked ones from the provider client
        // or the stream copy, leaves through sneakyThrow unwrapped.
        try {
            switch (mode) {
                case 0: {
                    String targetPath = (String) primary;
                    BaseMediaInfo baseInfo = item;
                    LongRef id = idHolder;
                    CancellationToken control = this.control;
                    MediaStoreMediaSource source2 = source;
                    long mediaId = this.mediaId;
                    String destination = (String) secondary;
                    // In this branch the argument must be a MediaStoreClient; any other type fails
                    // with ClassCastException.
                    MediaStoreClient client1 = (MediaStoreClient) o;
                    // Capacity 4 matches the four columns put before the insert: display name,
                    // pending flag, MIME type and relative path.
                    ContentValues values1 = new ContentValues(4);
                    if (baseInfo instanceof MediaItemDetails) {
                        MediaItemDetails media = (MediaItemDetails) baseInfo;
                        // Only a MediaItemDetails with a non-null bucketName2 gets a generated
                        // burst-frame name; every other item keeps getFileName().
                        if (media.bucketName2 != null) {
                            StringBuilder nameWithSuffix = FilePathResolver.appendPath(baseInfo.getBucketName(),
                                    baseInfo.getFileName());
                            Pattern compile = (Pattern) MediaStoreMediaSource.groupFileNamePattern.getValue();
                            Matcher matcher = compile.matcher(nameWithSuffix);
                            String group;
                            Number timestamp;
                            // The timestamp comes from the named group ID2 of
                            // groupFileNamePattern, matched against the bucket name joined with
                            // the file name; a missing match, a missing group or a non-numeric
                            // group each leave it null.
                            if (matcher.find() && (group = matcher.group("ID2")) != null) {
                                timestamp = StringsKt.toLongOrNull(group);
                            } else {
                                timestamp = null;
                            }
                            if (timestamp != null) {
                                // The copy's timestamp is one past the source's, so a parsed 41
                                // becomes 42.
                                long j = timestamp.longValue() + 1L;
                                int sequence = media.rotation;
                                boolean result = media.trashed2;
                                Object[] objArr = new Object[2];
                                objArr[0] = Integer.valueOf(sequence);
                                objArr[1] = Long.valueOf(j);
                                // Both %1$05d take the rotation value zero-padded to five digits,
                                // so rotation 3 and timestamp 42 give 00003IMG_00003_BURST42,
                                // followed by _COVER when trashed2 is true and always by .jpg.
                                String format = String.format(Locale.ENGLISH, "%1$05dIMG_%1$05d_BURST%2$d",
                                        Arrays.copyOf(objArr, 2));
                                StringBuilder sb = new StringBuilder(format);
                                if (result) {
                                    sb.append("_COVER");
                                }
                                sb.append(".jpg");
                                String sb2 = sb.toString();
                                values1.put("_display_name", sb2);
                                if (LogConfig.debug) {
                                    String tag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                                    Log.println(2, tag2, "copyMediaAsyncImpl, copy media " + mediaId
                                            + " which is frame of burst group from " + media.getGroupId()
                                            + " to " + sb2);
                                }
                            } else {
                                String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                Log.println(6, tag,
                                        "copyMediaAsyncImpl, unable to get timestamp of burst group for media "
                                                + mediaId);
                                // This fallback uses displayName, not getFileName() as the
                                // non-burst branches do.
                                values1.put("_display_name", baseInfo.displayName);
                            }
                        } else {
                            values1.put("_display_name", baseInfo.getFileName());
                        }
                    } else {
                        values1.put("_display_name", baseInfo.getFileName());
                    }
                    // The row is inserted as pending so it stays hidden while its bytes are
                    // written; the flag is cleared only after the copy, extra info and file time
                    // steps.
                    values1.put("is_pending", Integer.valueOf(1));
                    values1.put("mime_type", baseInfo.getMimeType2());
                    values1.put("relative_path", destination);
                    String rootDir = source2.mediaManager.getDirectoryPath();
                    // Appending the separator keeps sibling names from matching: with root /a/b,
                    // the target /a/b/c counts as inside but /a/bc does not.
                    boolean inRootDir = Objects.equals(targetPath, rootDir)
                            || targetPath.startsWith(rootDir + File.separatorChar);
                    Uri insertUri;
                    // Non-INTERNAL items go to the Files collection of their own volume; INTERNAL
                    // items go to Downloads when the target is under the root, else to the images
                    // or video collection by class, else to the base files URI.
                    if (baseInfo.getMediaType() != MediaCategory.INTERNAL) {
                        insertUri = MediaStore.Files.getContentUri(baseInfo.getVolumeName());
                    } else if (inRootDir) {
                        insertUri = MediaStoreMediaSource.DOWNLOADS_URI;
                    } else if (baseInfo instanceof ExtendedMediaInfo) {
                        insertUri = MediaStoreMediaSource.IMAGES_URI;
                    } else if (baseInfo instanceof ExtendedMediaInfo2) {
                        insertUri = MediaStoreMediaSource.VIDEO_URI;
                    } else {
                        insertUri = MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
                    }
                    Preconditions.checkNotNull(insertUri);
                    Uri newMediaUri = client1.insert(insertUri, values1);
                    if (newMediaUri != null) {
                        // The new row id is published to the caller as soon as the insert
                        // succeeds, before any data is copied.
                        id.element = ContentUris.parseId(newMediaUri);
                        if (LogConfig.debug) {
                            String tag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                            Log.println(2, tag2, "copyMediaAsyncImpl, new file created for copying media " + mediaId
                                    + ", new media: " + id.element);
                        }
                        // First cancellation check, before any bytes move; the just-inserted row
                        // is deleted before throwing so no empty pending row is left behind.
                        if (control.cancelled) {
                            String tag1 = TaskUtils.galleryTag("MediaStoreMediaSource");
                            Log.println(5, tag1, "copyMediaAsyncImpl, copying media " + mediaId + " has been cancelled");
                            MediaFileTransfer.deleteMediaEntry(client1, newMediaUri, mediaId);
                            throw new OperationCanceledException();
                        }
                        Uri sourceUri = baseInfo.getUri();
                        Uri uri1 = client1.resolveUri(sourceUri);
                        // The source is opened read-only through the client's resolved URI; a null
                        // descriptor skips to the cleanup after this block.
                        ParcelFileDescriptor parcelFileDescriptor = client1.client.openFile(uri1, "r");
                        if (parcelFileDescriptor != null) {
                            try (ParcelFileDescriptor readDescriptor = parcelFileDescriptor) {
                                Uri resourceUri = client1.resolveUri(newMediaUri);
                                // The write side is opened only after the read side succeeded; if
                                // it fails, the new row is deleted and false is returned, and the
                                // outer try still closes the read descriptor.
                                ParcelFileDescriptor writeDescriptor = client1.client.openFile(resourceUri, "w");
                                if (writeDescriptor == null) {
                                    String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                    Log.println(6, tag, "copyMediaAsyncImpl, cannot open stream to write media "
                                            + mediaId + " to new file");
                                    MediaFileTransfer.deleteMediaEntry(client1, newMediaUri, mediaId);
                                    return false;
                                }
                                // Resources close in reverse order: the output stream, then the
                                // input stream, then the write descriptor, with the read
                                // descriptor closed by the outer block.
                                try (ParcelFileDescriptor output = writeDescriptor;
                                        FileInputStream fileInputStream =
                                                new FileInputStream(readDescriptor.getFileDescriptor());
                                        FileOutputStream fileOutputStream =
                                                new FileOutputStream(output.getFileDescriptor())) {
                                    Preconditions.copyTo(fileInputStream, fileOutputStream);
                                }
                            }
                            if (LogConfig.debug) {
                                String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                Log.println(2, tag, "copyMediaAsyncImpl, data of media " + mediaId
                                        + " has been copied to " + id.element);
                            }
                            // Second cancellation check, after the bytes are written, again
                            // removing the new row before throwing.
                            if (control.cancelled) {
                                String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                Log.println(5, tag, "copyMediaAsyncImpl, copying media " + mediaId
                                        + " has been cancelled");
                                MediaFileTransfer.deleteMediaEntry(client1, newMediaUri, mediaId);
                                throw new OperationCanceledException();
                            }
                            // The extra info store is created on first use and cached on the
                            // source, so later tasks reuse the same instance.
                            ExtraMediaInfoStore extraInfoStore = source2.extraMediaInfoStore;
                            if (extraInfoStore == null) {
                                extraInfoStore = new ExtraMediaInfoStore(source2);
                                source2.extraMediaInfoStore = extraInfoStore;
                            }
                            // Extra info is keyed by the media id as a decimal string; the source
                            // entry's JSON is stored again under the new id, and a missing entry
                            // is only logged.
                            JSONObject jsonObject = extraInfoStore.getOrNull(String.valueOf(mediaId));
                            if (jsonObject != null) {
                                extraInfoStore.put(String.valueOf(id.element), jsonObject);
                                if (LogConfig.debug) {
                                    String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                    Log.println(2, tag, "copyMediaAsyncImpl, extra information of media " + mediaId
                                            + " has been copied to " + id.element);
                                }
                            } else {
                                String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                Log.println(6, tag, "copyMediaAsyncImpl, extra information of media " + mediaId
                                        + " not found");
                            }
                            // Copy the original file time to the new file
                            try {
                                String value;
                                // The new row's _data path is read back from the provider; an
                                // empty result or a null column leaves the path null.
                                try (Cursor cursor = client1.query(newMediaUri, new String[]{"_data"}, null, null)) {
                                    Preconditions.checkNotNull(cursor);
                                    if (cursor.moveToNext() && !cursor.isNull(0)) {
                                        value = cursor.getString(0);
                                    } else {
                                        value = null;
                                    }
                                }
                                if (value != null) {
                                    // When the media manager supports provider calls, the time is
                                    // set by calling set_last_modified_time on the proxy files URI
                                    // with the path and getDateModified2(); success requires the
                                    // result key to be true.
                                    if (source2.mediaManager.isMediaProviderCallSupported()) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("input_file_path", value);
                                        bundle.putLong("timestamp", baseInfo.getDateModified2());
                                        Bundle bundle11 = source2.requireApplication().getContentResolver().call(
                                                MediaStoreMediaSource.PROXY_FILES_URI, "set_last_modified_time",
                                                null, bundle);
                                        if (bundle11 != null && bundle11.getBoolean("result", false)) {
                                            if (LogConfig.debug) {
                                                String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                                Log.println(2, tag, "copyMediaAsyncImpl, file time copied to "
                                                        + id.element);
                                            }
                                        } else {
                                            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                            Log.println(5, tag, "copyMediaAsyncImpl, failed to copy file time to "
                                                    + id.element);
                                        }
                                    } else {
                                        // Otherwise the file time is set directly, and success is
                                        // judged by reading lastModified back rather than by
                                        // setLastModified's return value.
                                        File file = new File(value);
                                        file.setLastModified(baseInfo.getDateModified2());
                                        if (file.lastModified() == baseInfo.getDateModified2()) {
                                            if (LogConfig.debug) {
                                                String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                                Log.println(2, tag, "copyMediaAsyncImpl, file time copied to "
                                                        + id.element);
                                            }
                                        } else {
                                            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                            Log.println(5, tag, "copyMediaAsyncImpl, failed to copy file time to "
                                                    + id.element);
                                        }
                                    }
                                } else {
                                    String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                    Log.println(5, tag, "copyMediaAsyncImpl, cannot get file path of " + id.element
                                            + " to copy file time");
                                }
                            } catch (Throwable th11) {
                                String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                Log.e(tag, "copyMediaAsyncImpl, failed to copy file time to " + id.element, th11);
                            }
                            // The values are reused for the final update and cleared first, so
                            // only is_pending is written.
                            values1.clear();
                            values1.put("is_pending", Integer.valueOf(0));
                            Uri uri = client1.resolveUri(newMediaUri);
                            int updated = client1.client.update(uri, values1, null);
                            // Success needs exactly one updated row; otherwise idHolder is reset
                            // to -1 and false is returned.
                            if (updated == 1) {
                                return true;
                            }
                            id.element = -1L;
                            return false;
                        }
                        // Reached only when the read descriptor is null: the new row is deleted
                        // and the method falls through to return false.
                        String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                        Log.println(6, tag, "copyMediaAsyncImpl, cannot open stream to read media " + mediaId);
                        MediaFileTransfer.deleteMediaEntry(client1, newMediaUri, mediaId);
                    } else {
                        String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                        Log.println(6, tag,
                                "copyMediaAsyncImpl, unable to insert file to media store for copying media " + mediaId);
                    }
                    return false;
                }
                // Trash branch: the argument must be a TaskContext, and cancellation is checked
                // before any logging or tracing starts.
                default: {
                    BaseMediaInfo media = item;
                    ObjectRef primaryRef = (ObjectRef) primary;
                    ObjectRef secondaryRef = (ObjectRef) secondary;
                    TaskContext tc = (TaskContext) o;
                    CancellationToken control = this.control;
                    control.throwIfCancelled();
                    long mediaId = this.mediaId;
                    String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    Log.println(3, tag, "deleteMediaAsyncImpl, start moving media " + mediaId + " to trash bin");
                    String sectionName = "MSMS delete media (" + mediaId + ")";
                    // The trace section is ended in finally, so it closes whether the task
                    // completes, fails or is cancelled.
                    Trace.beginSection(sectionName);
                    try {
                        boolean entry = media.isEntry();
                        LongRef ref = idHolder;
                        MediaStoreMediaSource source2 = source;
                        if (entry) {
                            // Keep the media in the trash bin for 30 days
                            long deleteTime = (ref.element = System.currentTimeMillis() + 2592000000L) / 1000L;
                            // A fresh LongRef starting at -1 is handed to HidingMediaTask; this
                            // method does not read its value afterwards.
                            LongRef newVar = new LongRef();
                            newVar.element = -1L;
                            // In this branch tc is passed to HidingMediaTask and is not completed
                            // here.
                            source2.queryWithUri(new HidingMediaTask(media, control, source2, true, deleteTime, tc,
                                    "to", newVar));
                        } else {
                            // Non-entry items are updated through MediaProviderUpdateTask, which
                            // receives idHolder and both ObjectRefs.
                            Boolean query = (Boolean) source2.queryWithUri(new MediaProviderUpdateTask(media, control,
                                    ref, primaryRef, secondaryRef, mediaId));
                            // A null or false result becomes a RuntimeException, so tc.complete()
                            // runs only after a successful update.
                            if (query == null || !query.booleanValue()) {
                                String tag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                                Log.println(6, tag2,
                                        "deleteMediaAsyncImpl, failed to update media provider for media " + mediaId);
                                throw new RuntimeException("Failed to update media provider for media " + mediaId + ".");
                            }
                            tc.complete();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // Mode 1 returns Unit and mode 0 a boxed Boolean, so the result has to be cast
                    // according to the mode.
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable is rethrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns normally.
        throw (T) thrown;
    }
}

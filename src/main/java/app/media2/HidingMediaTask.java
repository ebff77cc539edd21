/*
 * Moves one media item's file into a hidden or trash location, or back out, as one of two
 * operations chosen by which constructor built the object. With the first constructor, invoke
 * takes a MediaStoreClient, reads the item's file path and renames the file into the source's
 * trash directory. On success it starts a media scan whose listener finishes the task; on failure
 * it reports to the TaskContext held in payload. With the second constructor, invoke takes the
 * TaskContext itself, prepares the directory named by payload, updates the source's
 * DrareViaInfoStore and runs a MediaTaskFunction through source.queryWithUri, completing or
 * failing from the id left in a LongRef. That path throws IllegalArgumentException when the
 * directory or the .nomedia file cannot be prepared.
 */
package app.media2;

import app.drarevia.DrareViaInfoStore;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.LongRef;
import app.protobuf.Preconditions;
import app.naming.NameGenerator;
import app.task.CancellationToken;
import app.task.TaskContext;
import app.util.StringFormatter;
import app.util.MediaFileOps;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements Kotlin's one-argument function type, so a caller runs it by passing a single argument
 * to invoke; what that argument must be depends on mode.
 */
public final class HidingMediaTask implements Function1 {
    /**
     * Set to 0 by the first constructor and 1 by the second; invoke's switch sends 0 to the
     * trash-rename path and anything else to the hide or unhide path.
     */
    public final int mode;
    public final BaseMediaInfo item;
    public final CancellationToken job;
    public final MediaStoreMediaSource source;
    public final boolean hiding;
    public final LongRef resultRef;
    public final long mediaId;
    /**
     * In this code it only appears in log, trace and exception texts and is handed to
     * RenameScanListener; the hiding flag chooses the branches.
     */
    public final String action;
    /**
     * Holds the TaskContext in mode 0 and, in mode 1, the directory name relative to external
     * storage; invoke casts it back to the matching type.
     */
    public final Object payload;

    /**
     * Builds the mode 0 task; mediaId here goes into the trashed file name, while the log lines
     * use item.mediaId.
     */
    public HidingMediaTask(BaseMediaInfo item, CancellationToken job, MediaStoreMediaSource source, boolean hiding, long mediaId, TaskContext payload, String action, LongRef resultRef) {
        this.mode = 0;
        this.item = item;
        this.job = job;
        this.source = source;
        this.hiding = hiding;
        this.resultRef = resultRef;
        this.mediaId = mediaId;
        this.action = action;
        this.payload = payload;
    }

    /**
     * Builds the mode 1 task; payload is the target directory's name below the external storage
     * root.
     */
    public HidingMediaTask(CancellationToken job, String action, long mediaId, String payload, boolean hiding, BaseMediaInfo item, MediaStoreMediaSource source, LongRef resultRef) {
        this.mode = 1;
        this.job = job;
        this.action = action;
        this.mediaId = mediaId;
        this.payload = payload;
        this.hiding = hiding;
        this.item = item;
        this.source = source;
        this.resultRef = resultRef;
    }

    @Override
    public final Object invoke(Object obj) {
        File targetFile;
        switch (this.mode) {
            case 0: {
                final MediaStoreClient query = (MediaStoreClient) obj;
                Preconditions.checkNotNull(query, "client");
                Bundle extras = new Bundle();
                // These keys match MediaStore's QUERY_ARG_MATCH_PENDING and
                // QUERY_ARG_MATCH_TRASHED, and the value 1 includes such rows, so the item is
                // found even when it is pending or already trashed.
                extras.putInt("android:query-arg-match-pending", 1);
                extras.putInt("android:query-arg-match-trashed", 1);
                final Cursor cursorQuery = query.query(this.item.getUri(), new String[]{"_data"}, extras, this.job.createSignal());
                TaskContext taskControl = (TaskContext) this.payload;
                long itemId = this.item.mediaId;
                // A null cursor skips straight to the failure at the end of this case, so no
                // rename or scan happens.
                if (cursorQuery != null) {
                    Cursor cursor = cursorQuery;
                    Object result;
                    try {
                        // Only the first row is read; an empty cursor fails the task without
                        // touching any file.
                        if (cursor.moveToNext()) {
                            String path = cursor.isNull(0) ? null : cursor.getString(0);
                            // A missing _data value becomes an empty path, so File and
                            // NameGenerator never receive null.
                            if (path == null) {
                                path = "";
                            }
                            File file = new File(path);
                            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            String name = NameGenerator.generate(path, true);
                            String targetName;
                            // When not hiding, the name is the item's originalPath with .dat
                            // appended, so photo becomes photo.dat; both kinds of name go into the
                            // same trash directory.
                            if (!this.hiding) {
                                targetName = this.item.originalPath + ".dat";
                            } else {
                                // Trashed files are named after the media id and the generated name
                                targetName = String.format(Locale.US, ".%s-%d-%s", Arrays.copyOf(new Object[]{"trashed", Long.valueOf(this.mediaId), name}, 3));
                            }
                            // The trash directory is the external storage root joined with the
                            // source's trashDirName by a slash, and targetFile is placed directly
                            // inside it.
                            String absolutePath = rootPath + "/" + (String) this.source.trashDirName.getValue();
                            targetFile = new File(absolutePath, targetName);
                            // The media scanner is run only after a successful rename, so it
                            // indexes the new path. The RenameScanListener receives the
                            // caller's resultRef and task context to finish the task once the scan
                            // is done.
                            if (MediaFileOps.renameFile(this.source, file, targetFile)) {
                                if (LogConfig.verbose) {
                                    Log.println(2, TaskUtils.galleryTag("MediaStoreMediaSource"), "renameDeletingMediaAsyncImpl, renamed hidden media " + itemId + ' ' + this.action + " trash bin");
                                }
                                Context baseContext = this.source.requireApplication().getBaseContext();
                                String[] strArr = {targetFile.getAbsolutePath()};
                                String[] strArr2 = {this.item.getMimeType()};
                                // scanFile returns at once and scans in the background, so this
                                // branch returns Unit without completing taskControl itself.
                                MediaScannerConnection.scanFile(baseContext, strArr, strArr2, new RenameScanListener(this.resultRef, this.item, taskControl, this.action));
                                result = Unit.INSTANCE;
                            } else {
                                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "renameDeletingMediaAsyncImpl, failed to rename hidden media " + itemId + ' ' + this.action + " trash bin");
                                // Unlike the success branch, here the value returned by fail
                                // becomes invoke's result.
                                result = taskControl.fail(new RuntimeException("Cannot rename hidden file " + this.action + " trashed bin"));
                            }
                        } else {
                            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "renameDeletingMediaAsyncImpl, failed to query media " + itemId + ' ' + this.action + " trash bin");
                            result = taskControl.fail(new RuntimeException("Cannot query hidden file " + this.action + " trashed bin"));
                        }
                    } catch (Throwable e) {
                        // Close the cursor while keeping the original failure
                        Preconditions.closeFinally(cursor, e);
                        throw e;
                    }
                    // The cursor is closed here only on the normal path, because thrown errors
                    // close it in the catch above; each branch stores its value in result first so
                    // this close always runs before returning.
                    cursor.close();
                    return result;
                }
                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "renameDeletingMediaAsyncImpl, failed to query media " + itemId + ' ' + this.action + " trash bin");
                return taskControl.fail(new RuntimeException(StringFormatter.concat("Cannot query hidden file ", this.action, " trashed bin")));
            }
            default: {
                // In this mode the argument is the task context itself, not a media store client.
                final TaskContext taskControl = (TaskContext) obj;
                Preconditions.checkNotNull(taskControl, "taskControl");
                // Cancellation is checked once, before the trace section opens and before any
                // directory or file is created.
                this.job.throwIfCancelled();
                String sectionName = "MSMS " + this.action + " media (" + this.mediaId + ')';
                Preconditions.checkNotNull(sectionName, "sectionName");
                // The section is ended in the finally block, so it stays balanced even when a
                // directory check throws.
                Trace.beginSection(sectionName);
                try {
                    String str3 = Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + ((String) this.payload);
                    File file2 = new File(str3);
                    // A missing directory is created together with its parents, while an existing
                    // path that is not a directory is rejected; both failures throw instead of
                    // calling taskControl.fail.
                    if (!file2.exists()) {
                        if (file2.mkdirs()) {
                            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, directory '" + ((String) this.payload) + "' created when " + this.action);
                        } else {
                            Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, cannot create directory '" + ((String) this.payload) + "' when " + this.action);
                            throw new IllegalArgumentException("Cannot create directory '" + ((String) this.payload) + "' when " + this.action + '.');
                        }
                    } else if (!file2.isDirectory()) {
                        Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, '" + ((String) this.payload) + "' is not a directory when " + this.action);
                        throw new IllegalArgumentException("'" + ((String) this.payload) + "' is not a directory when " + this.action + '.');
                    }
                    // A .nomedia file is the Android convention that makes the media scanner skip
                    // a folder, so it is only needed when hiding; an existing one is left as it
                    // is.
                    if (this.hiding) {
                        File file3 = new File(file2, ".nomedia");
                        if (!file3.exists()) {
                            try {
                                file3.createNewFile();
                            } catch (Throwable th) {
                                Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, cannot create .nomedia file", th);
                                throw new IllegalArgumentException("Cannot create .nomedia file '" + ((String) this.payload) + "'.");
                            }
                        }
                    }
                    // Hidden files get a random name such as <uuid>.dat, so the original title
                    // does not show on disk; unhiding uses the item's title as the file name
                    // again.
                    String str4 = this.hiding ? UUID.randomUUID() + ".dat" : this.item.getTitle();
                    if (this.hiding) {
                        targetFile = new File(file2, str4);
                    } else {
                        targetFile = new File(file2, str4);
                    }
                    // The cache is created lazily and stored back on source, so later tasks on the
                    // same source reuse the same store.
                    DrareViaInfoStore mediaStoreCacheEnsureMediaStoreCache = this.source.mediaStoreCache;
                    if (mediaStoreCacheEnsureMediaStoreCache == null) {
                        mediaStoreCacheEnsureMediaStoreCache = new DrareViaInfoStore(this.source);
                        this.source.mediaStoreCache = mediaStoreCacheEnsureMediaStoreCache;
                    }
                    if (this.hiding) {
                        String name2 = targetFile.getName();
                        Preconditions.checkNotNullValue(name2, "getName(...)");
                        // The cache entry is keyed by a name generated from the new file name and
                        // is written before any move; if put returns false, the task fails and no
                        // move is attempted.
                        if (!mediaStoreCacheEnsureMediaStoreCache.put(this.item, NameGenerator.generate(name2, false))) {
                            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, data of media " + this.mediaId + " has been hided with failed");
                            taskControl.fail(new RuntimeException("Cannot write cached json file."));
                        } else {
                            // Starts at -1, so if the MediaTaskFunction run leaves it unchanged,
                            // the check below treats it as a failure; only a value above 0 counts
                            // as success.
                            LongRef intRef2 = new LongRef();
                            intRef2.element = -1L;
                            this.source.queryWithUri(new MediaTaskFunction(this.item, this.job, this.source, targetFile, intRef2, taskControl, "hiding", 3));
                            // Copied whether or not the move worked, so on failure the caller sees
                            // -1 or whatever non-positive value was left.
                            this.resultRef.element = intRef2.element;
                            if (intRef2.element > 0) {
                                if (LogConfig.verbose) {
                                    Log.println(2, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, data of media " + this.mediaId + " has been " + this.action + " to " + this.resultRef.element + " with success");
                                }
                                taskControl.complete();
                            } else {
                                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, data of media " + this.mediaId + " has been renaming with failed");
                                taskControl.fail(new RuntimeException("Cannot renaming file when " + this.action + '.'));
                            }
                        }
                    } else {
                        LongRef intRef3 = new LongRef();
                        intRef3.element = -1L;
                        this.source.queryWithUri(new MediaTaskFunction(this.item, this.job, this.source, targetFile, intRef3, taskControl, "unhiding", 3));
                        this.resultRef.element = intRef3.element;
                        if (intRef3.element > 0) {
                            // originalPath serves as the key of the hidden entry; it is removed
                            // only after the move back succeeded, so a failed unhide keeps the
                            // cache entry.
                            String hiddenUuid = this.item.originalPath;
                            if (hiddenUuid != null) {
                                mediaStoreCacheEnsureMediaStoreCache.remove(hiddenUuid);
                            } else {
                                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, can not find hidden UUID for " + this.action + " media " + this.resultRef.element);
                            }
                            // A missing key is only logged; the task still completes because the
                            // move already reported success.
                            taskControl.complete();
                        } else {
                            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, data of media " + this.mediaId + " has been renaming with failed");
                            taskControl.fail(new RuntimeException("Cannot renaming file when " + this.action + '.'));
                        }
                    }
                } finally {
                    Trace.endSection();
                }
                // Mode 1 returns Unit whenever it does not throw, and reports the outcome through
                // taskControl instead.
                return Unit.INSTANCE;
            }
        }
    }
}

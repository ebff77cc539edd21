/*
 * Holds one of three task bodies, chosen by kind through the constructor used, with the same five
 * object fields cast differently per kind. Kind 0 works on one media set inside a set deletion: it
 * starts per-media delete tasks, attaches a progress continuation to each, and records counts in a
 * map and a counter supplied by the caller. Kind 1 receives a MediaStoreClient, marks one media
 * item as trashed, then writes the trash expiry, a generated name and an optional key back through
 * Ref holders. Kind 2 restores one item from the trash inside a trace section and either completes
 * the task context or throws.
 */
package app.gallery.filter;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;

import app.property.ChainedPropertyRef;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import com.taltato.gallery.lifecycle.MediaSetViewModel;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.media2.BaseMediaInfo;
import app.media2.HidingMediaTask;
import app.media2.MediaSetKey;
import app.media2.MediaStoreClient;
import app.media2.TrashRestoreCall;

import app.naming.NameGenerator;

import app.property.PropertyKey;

import app.protobuf.TaskExtensionsKt;

import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;

import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;

import app.util.StringFormatter;

import app.util.CursorUtils;
import app.util.MediaKeyUtils;

public final class MediaOperationTask implements Function1 {
    /**
     * Always 0, 1 or 2, fixed by whichever constructor ran; it selects the branch in invoke and
     * decides how the untyped fields below are cast.
     */
    public final int kind;
    /**
     * Kind 0: the MediaSetViewModel; kind 1: the BaseMediaInfo being trashed; kind 2: the
     * CancellationToken.
     */
    public final Object context;
    /**
     * Kind 0: the MediaSetKey to empty; kind 1: the CancellationToken whose signal is passed to
     * the read-back query; kind 2: the BaseMediaInfo to restore.
     */
    public final Object mediaSetKey;
    /**
     * Kind 0: the CancellationSource passed to the delete call; kind 1: a LongRef that receives
     * the expiry in milliseconds; kind 2: the MediaStoreMediaSource that runs the query.
     */
    public final Object mediaId;
    /**
     * Kind 0: a HashMap from set key to the number of delete tasks started; kind 1: an ObjectRef
     * that receives the generated name; kind 2: an ObjectRef handed on to TrashRestoreCall.
     */
    public final Serializable file;
    /**
     * Kind 0: an IntRef holding the running total across sets; kind 1: an ObjectRef that receives
     * the key built from the file path, or null; kind 2: an ObjectRef handed on to
     * TrashRestoreCall.
     */
    public final Serializable tempFileName;
    /**
     * Passed to the kind 0 delete call. In kinds 1 and 2 it appears in the log and trace text, and
     * kind 2 also hands it to TrashRestoreCall.
     */
    public final long itemTimestamp;

    /**
     * Builds kind 1. The three Ref arguments are outputs, written only when the trash update
     * succeeds and the read-back finds a row.
     */
    public MediaOperationTask(BaseMediaInfo baseMediaInfo2, CancellationToken cancellationToken, LongRef intRef2, ObjectRef deferred2, ObjectRef deferred3, long j) {
        this.kind = 1;
        this.context = baseMediaInfo2;
        this.mediaSetKey = cancellationToken;
        this.mediaId = intRef2;
        this.file = deferred2;
        this.tempFileName = deferred3;
        this.itemTimestamp = j;
    }

    /**
     * Builds kind 0. The map and counter are updated in place, so instances built with the same
     * objects add into one shared total.
     */
    public MediaOperationTask(MediaSetViewModel mediaSetViewModel, MediaSetKey mediaSetKey, CancellationSource cancellationSource, long j, HashMap hashMap, IntRef counter) {
        this.kind = 0;
        this.context = mediaSetViewModel;
        this.mediaSetKey = mediaSetKey;
        this.mediaId = cancellationSource;
        this.itemTimestamp = j;
        this.file = hashMap;
        this.tempFileName = counter;
    }

    /**
     * Builds kind 2. The argument order differs from the field names: the token goes to context
     * and the media info goes to mediaSetKey.
     */
    public MediaOperationTask(CancellationToken cancellationToken, long j, BaseMediaInfo baseMediaInfo2, MediaStoreMediaSource mediaStoreMediaSource2, ObjectRef deferred2, ObjectRef deferred3) {
        this.kind = 2;
        this.context = cancellationToken;
        this.itemTimestamp = j;
        this.mediaSetKey = baseMediaInfo2;
        this.mediaId = mediaStoreMediaSource2;
        this.file = deferred2;
        this.tempFileName = deferred3;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                TaskContext taskControl = (TaskContext) p0;
                ChainedPropertyRef propertyKey = MediaSetViewModel.sharedPreferenceKeyHelper;
                Preconditions.checkNotNullParameter(taskControl, "taskControl");
                TaskExtensionsKt.cancelNow(taskControl);
                ArrayList arrayList = new ArrayList();
                MediaSetViewModel mediaSetViewModel = (MediaSetViewModel) this.context;
                ((MediaManagerImpl) mediaSetViewModel.getMediaManager()).deleteMediaFromMediaSetAsync((MediaSetKey) this.mediaSetKey, arrayList, (CancellationSource) this.mediaId, this.itemTimestamp);
                // The delete call fills arrayList with the tasks it started; an empty list means
                // the set had nothing to delete.
                if (!arrayList.isEmpty()) {
                    Iterator it = arrayList.iterator();
                    Preconditions.checkNotNullExpressionValue(it, "iterator(...)");
                    // Each task gets a kind 2 MediaSetTaskCallback2, which raises the view model's
                    // deleted count as tasks finish while deletion is still flagged.
                    while (it.hasNext()) {
                        Object next = it.next();
                        Preconditions.checkNotNullExpressionValue(next, "next(...)");
                        ((Task) next).addContinuation(new MediaSetTaskCallback2((MediaSetViewModel) this.context, 2));
                    }
                    ((HashMap) this.file).put(this.mediaSetKey, Integer.valueOf(arrayList.size()));
                    ((IntRef) this.tempFileName).element += arrayList.size();
                    // After two sets of 3 and 2 items the counter reads 5. The property receives
                    // that running total, not this set's own count.
                    MediaSetViewModel mediaSetViewModel2 = (MediaSetViewModel) this.context;
                    PropertyKey propertyKey2 = MediaSetViewModel.totalDeletingMediaCountInDeletingMediaSetsKey;
                    mediaSetViewModel2.setProperty(propertyKey2, Integer.valueOf(((IntRef) this.tempFileName).element));
                    // On this path the context is handed to cancelAll together with the started
                    // tasks and is not completed directly, unlike the empty path.
                    TaskExtensionsKt.cancelAll(taskControl, arrayList);
                } else {
                    String galleryTag = TaskUtils.galleryTag(mediaSetViewModel.getLogTag());
                    String message = StringFormatter.prefixed((MediaSetKey) this.mediaSetKey, "deleteMediaSets, no media to delete from media set ");
                    // Priority 5 is Log.WARN; a null message from prefixed is logged as the text
                    // null.
                    Log.println(5, galleryTag, message != null ? message : "null");
                    ((HashMap) this.file).put(this.mediaSetKey, 0);
                    // Recording 0 still gives the set an entry in the map. The task context is
                    // completed at once because no delete task was started.
                    taskControl.complete();
                }
                return Unit.INSTANCE;
            case 1:
                MediaStoreClient mediaStoreClient = (MediaStoreClient) p0;
                Preconditions.checkNotNullParameter(mediaStoreClient, "client");
                // Trashing also clears the favourite flag; both columns go in one update.
                ContentValues contentValues = new ContentValues(2);
                contentValues.put("is_favorite", 0);
                contentValues.put("is_trashed", 1);
                BaseMediaInfo baseMediaInfo2 = (BaseMediaInfo) this.context;
                Uri uri = baseMediaInfo2.getUri();
                Uri uri2 = mediaStoreClient.resolveUri(uri);
                // Only exactly one affected row counts as success. Zero rows, or more than one,
                // returns false without any read-back.
                if (mediaStoreClient.update(uri2, contentValues, null, null) == 1) {
                    // The media was moved to trash; reading back its new location is best effort
                    try {
                        Bundle bundle = new Bundle();
                        // Setting these MediaStore query arguments to 1 includes pending and
                        // trashed rows, which a default query leaves out; the row has just become
                        // trashed.
                        bundle.putInt("android:query-arg-match-pending", 1);
                        bundle.putInt("android:query-arg-match-trashed", 1);
                        // Column 0 is the expiry and column 1 the file path. The signal created
                        // from the token is passed to the query.
                        Cursor cursorQuery = mediaStoreClient.query(baseMediaInfo2.getUri(), new String[]{"date_expires", "_data"}, bundle, ((CancellationToken) this.mediaSetKey).createSignal());
                        if (cursorQuery != null) {
                            try {
                                // On the first row, the expiry is read as seconds and stored as
                                // milliseconds (5 becomes 5000). The path is then turned into a
                                // generated name and an optional key.
                                if (cursorQuery.moveToNext()) {
                                    // A null path becomes an empty string, so name generation and
                                    // pattern matching still run.
                                    String string = cursorQuery.isNull(1) ? null : cursorQuery.getString(1);
                                    if (string == null) {
                                        string = "";
                                    }
                                    ((LongRef) this.mediaId).element = CursorUtils.getLongOrZero(cursorQuery, 0) * 1000L;
                                    ((ObjectRef) this.file).element = NameGenerator.generateName(string, true);
                                    // A match anywhere in the path builds the key. With no match
                                    // the key holder is set to null, replacing any earlier value.
                                    Matcher matcher = ((Pattern) MediaStoreMediaSource.groupFileNamePattern.get()).matcher(string);
                                    ((ObjectRef) this.tempFileName).element = matcher.find() ? MediaKeyUtils.buildKeyString(matcher, true) : null;
                                    // Priority 2 is Log.VERBOSE, written only when debug logging
                                    // is on.
                                    if (LogConfig.debugEnabled) {
                                        String galleryTag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                                        String message2 = "deleteMediaAsyncImpl, file of media " + this.itemTimestamp
                                                + " has been moved from '" + baseMediaInfo2.getMimeType2() + "' to '"
                                                + ((ObjectRef) this.file).element + "'";
                                        Log.println(2, galleryTag2, message2);
                                    }
                                } else {
                                    String galleryTag3 = TaskUtils.galleryTag("MediaStoreMediaSource");
                                    // No row came back, so the Ref holders keep the values they
                                    // had before.
                                    Log.println(5, galleryTag3, "deleteMediaAsyncImpl, failed to check result of moving media " + this.itemTimestamp + " to trash bin");
                                }
                            } catch (Throwable th) {
                                // On any error the cursor is closed with that error attached and
                                // the error is rethrown to the outer catch.
                                Preconditions.closeFinally(cursorQuery, th);
                                throw th;
                            }
                            cursorQuery.close();
                        } else {
                            String galleryTag4 = TaskUtils.galleryTag("MediaStoreMediaSource");
                            Log.println(5, galleryTag4, "deleteMediaAsyncImpl, failed to check result of moving media " + this.itemTimestamp + " to trash bin");
                        }
                    } catch (Throwable th2) {
                        // A failed read-back is only logged. The trash update has already
                        // succeeded, so true is still returned.
                        String galleryTag5 = TaskUtils.galleryTag("MediaStoreMediaSource");
                        String message5 = StringFormatter.surrounded(this.itemTimestamp, "deleteMediaAsyncImpl, failed to check result of moving media ", " to trash bin");
                        Log.w(galleryTag5, message5 != null ? message5 : "null", th2);
                    }
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            default:
                BaseMediaInfo baseMediaInfo3 = (BaseMediaInfo) this.mediaSetKey;
                TaskContext taskControl2 = (TaskContext) p0;
                Preconditions.checkNotNullParameter(taskControl2, "taskControl");
                CancellationToken cancellationToken = (CancellationToken) this.context;
                // Checked before the trace section opens, so a cancelled call throws without
                // starting one.
                cancellationToken.throwIfCancelled();
                String galleryTag6 = TaskUtils.galleryTag("MediaStoreMediaSource");
                Log.println(3, galleryTag6, "restoreMediaAsyncImpl, start restoring media " + this.itemTimestamp + " from trash bin");
                String sectionName = "MSMS restore media (" + this.itemTimestamp + ")";
                Preconditions.checkNotNullParameter(sectionName, "sectionName");
                // The endSection in finally matches this beginSection, including when the restore
                // throws.
                Trace.beginSection(sectionName);
                try {
                    // An expired item goes through HidingMediaTask, which is given the task
                    // context; this branch does not complete the context itself.
                    if (baseMediaInfo3.isExpired()) {
                        LongRef intRef = new LongRef();
                        intRef.element = -1L;
                        ((MediaStoreMediaSource) this.mediaId).queryWithUri(new HidingMediaTask(baseMediaInfo3, cancellationToken, ((MediaStoreMediaSource) this.mediaId), false, 0L, taskControl2, "from", intRef));
                    } else {
                        Boolean restored = (Boolean) ((MediaStoreMediaSource) this.mediaId).queryWithUri(new TrashRestoreCall(baseMediaInfo3, cancellationToken, (ObjectRef) this.file, (ObjectRef) this.tempFileName, this.itemTimestamp));
                        // Only a non-null true result completes the task; null and false both lead
                        // to the error below.
                        if (restored != null && restored.booleanValue()) {
                            taskControl2.complete();
                        } else {
                            Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), "restoreMediaAsyncImpl, failed to update media provider for media " + this.itemTimestamp);
                            StringBuilder sb20 = new StringBuilder();
                            sb20.append("Failed to update media provider for media ");
                            sb20.append(this.itemTimestamp);
                            sb20.append('.');
                            // The exception leaves invoke after the trace section has closed, so
                            // the failure reaches whoever called this body.
                            throw new RuntimeException(sb20.toString());
                        }
                    }
                    return Unit.INSTANCE;
                } finally {
                    Trace.endSection();
                }
        }
    }
}

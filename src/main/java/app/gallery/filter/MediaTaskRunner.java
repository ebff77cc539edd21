/*
 * Runs one of several media-store and gallery jobs as a single-argument function. The branch
 * number fixed at construction picks the job, and the job reads its inputs from five untyped slots
 * whose meaning changes from branch to branch. Branch 4 wraps branch 2: it builds a branch-2
 * runner, hands it to the media source's withClient, and turns the boolean outcome into completion
 * or failure of the task context. Branch 2 re-queries changed media ids in small batches and posts
 * changed and missing results to the source's handler. Branch 3 runs one query and passes the
 * cursor to a handler, branch 1 prepares a touch-driven segmentation task, branch 0 moves every
 * media of a set, and any other branch inserts an empty pending PNG row. Callers must pass the
 * argument types that the chosen branch casts to, or invoke fails with a ClassCastException.
 */
package app.gallery.filter;

import app.util.MediaStoreQueries;
import app.util.MediaUtils;
import kotlin.Triple;

import app.protobuf.FileUtils;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;

import app.media2.BaseMediaInfo;
import app.media2.DecodedBitmap;
import app.media2.ScopedResource;
import app.media2.MediaItemDetails;
import app.media2.MediaEvents;
import app.media2.ExtraMediaInfoStore;
import app.media2.SortKey;
import app.media2.MediaInfo2;
import app.media2.MediaInfoFactory;
import app.media2.MediaKey;
import app.media2.MediaSetKey;
import app.media2.MediaStoreClient;
import app.media2.ReadOnlyList;
import app.media2.SegmentationProcessor;
import app.media2.SortOrder;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;

import app.dispatch.GalleryActionRunnable;

import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.Task.Companion;
import app.task.TaskContext;
import app.task.TaskState;

import app.util.StringFormatter;

import kotlin.text.StringsKt;

import app.property.ChainedPropertyRef;

import com.taltato.gallery.fragment.FilmstripTouchController;
import com.taltato.gallery.lifecycle.MediaSetViewModel;
import com.taltato.gallery.media.ContentProviderMediaSource;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaStoreMediaSource;

import kotlin.Unit;

import androidx.collection.MutableLongSet;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Trace;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LongSparseArray;


import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaTaskRunner implements Function1 {
    /**
     * Selects the body that invoke runs. Values 0 to 4 have their own cases. Every other value,
     * including the 5 set by the volume-name constructor, runs the insert in the default case.
     */
    public final int branch;
    /**
     * The five slots below are untyped and each case casts them to its own argument types. The
     * same slot holds, for example, the ids to update in branch 2 but the touch controller in
     * branch 1.
     */
    public final Object primary;
    public final Object secondary;
    public final Object extra;
    public final Object extraTwo;
    public final Object extraThree;

    /**
     * Keeps the arguments in slot order. Nothing checks that their types match what the chosen
     * branch will cast them to.
     */
    public MediaTaskRunner(Object primary, Object secondary, Object extra, Object extraTwo, Object extraThree, int branch) {
        this.branch = branch;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
    }

    /**
     * Sets up the media-insert job: branch 5 reaches the default case. That case reads the display
     * name from secondary, the relative path from extra, the source from extraTwo and the volume
     * name from extraThree, and writes the new row id into the LongRef in primary.
     */
    public MediaTaskRunner(String volumeName, LongRef newMediaId, CharSequence displayName, String relativePath, MediaStoreMediaSource mediaSource) {
        this.branch = 5;
        this.extraThree = volumeName;
        this.primary = newMediaId;
        this.secondary = displayName;
        this.extra = relativePath;
        this.extraTwo = mediaSource;
    }

    @Override
    public final Object invoke(Object p) {
        // p is the per-call argument: a MediaStoreClient for branches 2, 3 and the default, and a
        // TaskContext for branches 0, 1 and 4.
        switch (this.branch) {
            case 4:
                return runSynchronize(p);
            case 3: {
                // Queries the source's base URI with the caller's projection and query bundle,
                // lets cursorHandler turn the cursor into a result, and returns that result. A
                // missing cursor, a null result or any thrown error yields null after logging.
                ContentProviderMediaSource mediaSource = (MediaStoreMediaSource) this.primary;
                String[] projection = (String[]) this.secondary;
                Bundle queryArgs = (Bundle) this.extra;
                CancellationToken cancellationToken = (CancellationToken) this.extraTwo;
                Function1 cursorHandler = (Function1) this.extraThree;
                MediaStoreClient client = (MediaStoreClient) p;
                Uri contentUri = MediaStoreMediaSource.CONTENT_URI;
                Preconditions.checkNotNullWithMessage(client, "client");
                try {
                    Closeable cursor = client.query(mediaSource.baseUri, projection, queryArgs, cancellationToken.createSignal());
                    if (cursor != null) {
                        Object result;
                        try {
                            result = cursorHandler.invoke(cursor);
                        } catch (Throwable th) {
                            try {
                                // An error from the handler closes the cursor with the error
                                // attached and is then rethrown, so the outer catch logs it and
                                // the method returns null instead of propagating it.
                                throw th;
                            } finally {
                                Preconditions.closeFinally(cursor, th);
                            }
                        }
                        cursor.close();
                        // A null result from the handler falls through to the log below, written
                        // at error priority 6, and then null is returned just as for a missing
                        // cursor.
                        if (result != null) {
                            return result;
                        }
                    }
                    String tag = LogConfig.TAG;
                    String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    String message = "queryMediaContentProvider, no cursor from content provider: " + mediaSource.baseUri;
                    String text;
                    if (message == null || (text = message.toString()) == null) {
                        text = "null";
                    }
                    Log.println(6, logTag, text);
                    return null;
                } catch (Throwable th3) {
                    String tag = LogConfig.TAG;
                    String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                    String message = "queryMediaContentProvider, error occurred while querying content provider: " + mediaSource.baseUri;
                    String text = "null";
                    if (message != null) {
                        String messageText = message.toString();
                        if (messageText != null) {
                            text = messageText;
                        }
                    }
                    // Any failure is logged with its stack trace and turned into a null result,
                    // whether it comes from the query, is rethrown from the handler, or comes from
                    // closing the cursor.
                    Log.e(logTag, text, th3);
                }
                return null;
            }
            case 2: {
                // Takes ids out of idsToUpdate four at a time, queries each group, and posts
                // changed visible infos in chunks. It then gathers ids the query did not return,
                // deletes their cached extra files and posts them, and returns true. Any error is
                // stored in the ObjectRef in extra and false is returned; idsToUpdate shrinks as
                // batches are taken.
                MutableLongSet idsToUpdate = (MutableLongSet) primary;
                MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) secondary;
                // Infos already known, by id. A known info lends its attributes to the new one,
                // and an equal known info suppresses reporting.
                LongSparseArray knownInfos = (LongSparseArray) extraTwo;
                // An inaccessible result for an id in this set is only logged. Inaccessible
                // results for other ids still go through the visibility check.
                MutableLongSet idsToCheck = (MutableLongSet) extraThree;
                MediaStoreClient client = (MediaStoreClient) p;
                Uri contentUri = MediaStoreMediaSource.CONTENT_URI;
                Preconditions.checkNotNullWithMessage(client, "client");
                try {
                    // Start of the current reporting window, reset each time a chunk is posted.
                    long startTime = SystemClock.elapsedRealtime();
                    ObjectRef deferred = new ObjectRef();
                    AtomicLong atomicLong = CollectionTracking.arrayListIds;
                    // deferred holds the list of infos not yet posted. It is swapped for a fresh
                    // pooled list after each post, and the last one goes to the final post.
                    deferred.element = ObjectPools.obtainList();
                    StringBuilder sb2 = new StringBuilder();
                    Bundle bundle = new Bundle();
                    // Both match arguments are set to 1, so pending and trashed rows are asked for
                    // too. A row in either state can then still count as present instead of
                    // missing.
                    bundle.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, 1);
                    bundle.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, 1);
                    MutableLongSet missingIds = ObjectPools.obtainArray();
                    // Group id of the last visible changed info. It is null both at the start and
                    // after an info without a group.
                    String lastBurstGroup = null;
                    // Each pass moves at least one id out of idsToUpdate, so the loop ends. For
                    // example, 10 ids are queried as groups of 4, 4 and 2.
                    while (idsToUpdate.isNotEmpty()) {
                        AtomicLong atomicLong2 = CollectionTracking.arrayListIds;
                        MutableLongSet batch = ObjectPools.obtainArray();
                        try {
                            // Moves up to four pending ids into this batch and builds the selection for them
                            long[] pendingElements = idsToUpdate.elements;
                            long[] pendingMetadata = idsToUpdate.metadata;
                            // The set keeps one metadata word per eight slots, and a slot byte
                            // below 128 marks a stored id found at elements[index * 8 + offset].
                            // The mask test skips words holding no stored id. count is 8 except on
                            // the last word: there index - lastIndex is 0, ~0 >>> 31 is 1, and
                            // count is 7. On earlier words the difference is negative, its
                            // complement is non-negative and the shift gives 0. The same walk is
                            // used again for the batch and for the missing ids below.
                            int pendingLastIndex = pendingMetadata.length - 2;
                            if (pendingLastIndex >= 0) {
                                int index = 0;
                                while (true) {
                                    long slot = pendingMetadata[index];
                                    if ((~slot << 7 & slot & 0x8080808080808080L) != -9187201950435737472L) {
                                        int count = 8 - (~(index - pendingLastIndex) >>> 31);
                                        for (int offset = 0; offset < count; offset++) {
                                            if ((slot & 0xffL) < 128L) {
                                                long mediaId = pendingElements[(index << 3) + offset];
                                                // Only the first four ids seen are taken. The walk
                                                // still visits the rest, but they stay in
                                                // idsToUpdate for a later pass.
                                                if (batch.getSize() < 4) {
                                                    if (sb2.length() > 0) {
                                                        sb2.append(" OR ");
                                                        sb2.append("_id");
                                                        sb2.append('=');
                                                        sb2.append(mediaId);
                                                    } else {
                                                        // The first id opens the clause with the media-type
                                                        // filter. With ids 7 and 9, the selection becomes
                                                        // (media_type=1 OR media_type=3) AND (_id=7 OR
                                                        // _id=9) once the closing parenthesis is added.
                                                        sb2.append("(media_type=1 OR media_type=3)");
                                                        sb2.append(" AND (");
                                                        sb2.append("_id");
                                                        sb2.append('=');
                                                        sb2.append(mediaId);
                                                    }
                                                    batch.add(mediaId);
                                                }
                                            }
                                            slot >>= 8;
                                        }
                                        if (count != 8) {
                                            break;
                                        }
                                    }
                                    if (index == pendingLastIndex) {
                                        break;
                                    }
                                    index++;
                                }
                            }
                            sb2.append(')');
                            // The batch is removed before querying, so ids from a failed query are
                            // not tried again in this call.
                            idsToUpdate.removeAll(batch);
                            String selection = sb2.toString();
                            // The builder is cleared because the prefix branch above depends on an
                            // empty builder; each batch then starts with the media-type filter
                            // again.
                            StringFormatter.clear(sb2);
                            // The key is the value of ContentResolver.QUERY_ARG_SQL_SELECTION. The
                            // same bundle is reused, so each batch overwrites the previous
                            // selection.
                            bundle.putString("android:query-arg-sql-selection", selection);
                            MediaStoreQueries.applyQueryArgs(mediaStoreMediaSource, bundle);
                            Cursor cursor = client.query(mediaStoreMediaSource.baseUri, MediaStoreMediaSource.PROJECTION, bundle, null);
                            if (cursor != null) {
                                try {
                                    while (cursor.moveToNext()) {
                                        BaseMediaInfo info;
                                        try {
                                            // A row that fails to convert is logged and skipped.
                                            // Its id stays in the batch and is later treated as
                                            // missing.
                                            info = MediaInfoFactory.createMediaInfo(mediaStoreMediaSource, cursor, 0L);
                                        } catch (Throwable th) {
                                            String createTag = LogConfig.TAG;
                                            Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"),
                                                    "synchronize, failed to create information", th);
                                            continue;
                                        }
                                        long mediaId = info.mediaId;
                                        BaseMediaInfo previousInfo = (BaseMediaInfo) knownInfos.get(mediaId, null);
                                        if (previousInfo != null) {
                                            // Attributes of the known info are carried over before
                                            // the equality check below, so they take part in that
                                            // comparison.
                                            info.setExtras(previousInfo.getAttributes());
                                        }
                                        // Every converted row leaves the batch whatever happens
                                        // next. An invisible row, or an inaccessible one logged
                                        // above, is neither reported nor counted as missing.
                                        batch.remove(mediaId);
                                        if (MediaUtils.isInaccessible(info) && idsToCheck.contains(mediaId)) {
                                            String inaccessibleTag = LogConfig.TAG;
                                            String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                            String message = "synchronize, failed to create inaccessible media " + mediaId;
                                            String text;
                                            if (message == null || (text = message.toString()) == null) {
                                                text = "null";
                                            }
                                            Log.println(5, logTag, text);
                                        } else if (MediaInfoFactory.isMediaVisible(info)) {
                                            // An unchanged info is skipped here, before
                                            // lastBurstGroup is updated, so it does not affect the
                                            // burst test.
                                            if (previousInfo != null && previousInfo.equals(info)) {
                                                continue;
                                            }
                                            ((PlainList) deferred.element).add(info);
                                            String burstGroup;
                                            if (info instanceof MediaItemDetails) {
                                                burstGroup = ((MediaItemDetails) info).getGroupId();
                                            } else {
                                                burstGroup = null;
                                            }
                                            // A chunk is due once 512 infos are waiting or 800 ms
                                            // have passed since the window began. This check only
                                            // runs right after a visible changed info has been
                                            // added.
                                            if (((PlainList) deferred.element).size() >= 512
                                                    || SystemClock.elapsedRealtime() - startTime >= 800L) {
                                                // With last group A, another A row waits and a B row
                                                // or a row with no group triggers the post, which
                                                // includes that row. A grouped row also waits
                                                // whenever lastBurstGroup is null, that is at the
                                                // start or after an ungrouped row. Held infos stay
                                                // in the list and keep growing it past 512 until a
                                                // post happens here or at the end.
                                                if (burstGroup != null && (burstGroup.equals(lastBurstGroup) || lastBurstGroup == null)) {
                                                    String burstTag = LogConfig.TAG;
                                                    String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                                    String message = "synchronize, pend reporting media info because of burst group "
                                                            + burstGroup;
                                                    String text;
                                                    if (message == null || (text = message.toString()) == null) {
                                                        text = "null";
                                                    }
                                                    Log.println(3, logTag, text);
                                                } else {
                                                    String reportTag = LogConfig.TAG;
                                                    PlainList reportedInfos = (PlainList) deferred.element;
                                                    // Action 17 receives the list. After posting, this
                                                    // code no longer uses that list and starts a new
                                                    // list and a new window.
                                                    mediaStoreMediaSource.handler.post(new GalleryActionRunnable(17, mediaStoreMediaSource, reportedInfos));
                                                    AtomicLong atomicLong3 = CollectionTracking.arrayListIds;
                                                    deferred.element = ObjectPools.obtainList();
                                                    startTime = SystemClock.elapsedRealtime();
                                                }
                                            }
                                            lastBurstGroup = burstGroup;
                                        }
                                    }
                                    // Ids of this batch which the query did not return
                                    long[] batchElements = batch.elements;
                                    long[] batchMetadata = batch.metadata;
                                    int batchLastIndex = batchMetadata.length - 2;
                                    if (batchLastIndex >= 0) {
                                        int index = 0;
                                        while (true) {
                                            long slot = batchMetadata[index];
                                            if ((~slot << 7 & slot & 0x8080808080808080L) != -9187201950435737472L) {
                                                int count = 8 - (~(index - batchLastIndex) >>> 31);
                                                int offset = 0;
                                                while (offset < count) {
                                                    if ((slot & 0xffL) < 128L) {
                                                        missingIds.add(batchElements[(index << 3) + offset]);
                                                    }
                                                    offset++;
                                                    slot >>= 8;
                                                }
                                                if (count != 8) {
                                                    break;
                                                }
                                            }
                                            if (index == batchLastIndex) {
                                                break;
                                            }
                                            index++;
                                        }
                                    }
                                } catch (Throwable th) {
                                    // Closes the cursor with the error attached and rethrows. The
                                    // outer catch then turns the whole call into false.
                                    Preconditions.closeFinally(cursor, th);
                                    throw th;
                                }
                                cursor.close();
                            } else {
                                // A null cursor is logged together with the batch ids. Those ids
                                // are already out of idsToUpdate and are not added to missingIds.
                                String queryTag = LogConfig.TAG;
                                String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                String message = "synchronize, error occurred while querying media " + batch;
                                String text;
                                if (message == null || (text = message.toString()) == null) {
                                    text = "null";
                                }
                                Log.println(6, logTag, text);
                            }
                        } finally {
                            // The pooled batch goes back to the pool in every case, after its
                            // leftover ids were copied into missingIds.
                            ObjectPools.recycleArray(batch);
                        }
                    }
                    // missingIds is handed to action 18 when it has content, and goes back to the
                    // pool only when it is empty.
                    if (missingIds.isNotEmpty()) {
                        ExtraMediaInfoStore fileCache = mediaStoreMediaSource.extraMediaInfoStore;
                        if (fileCache == null) {
                            // The store is created the first time it is needed and kept on the
                            // source for later calls.
                            fileCache = new ExtraMediaInfoStore(mediaStoreMediaSource);
                            mediaStoreMediaSource.extraMediaInfoStore = fileCache;
                        }
                        // Deletes the cached files of media which no longer exist
                        long[] missingElements = missingIds.elements;
                        long[] missingMetadata = missingIds.metadata;
                        int missingLastIndex = missingMetadata.length - 2;
                        if (missingLastIndex >= 0) {
                            int index = 0;
                            while (true) {
                                long slot = missingMetadata[index];
                                if ((~slot << 7 & slot & 0x8080808080808080L) != -9187201950435737472L) {
                                    int count = 8 - (~(index - missingLastIndex) >>> 31);
                                    for (int offset = 0; offset < count; offset++) {
                                        if ((slot & 0xffL) < 128L) {
                                            String mediaId = String.valueOf(missingElements[(index << 3) + offset]);
                                            Preconditions.checkNotNullWithMessage(mediaId, "mediaId");
                                            File file = fileCache.getFile(mediaId);
                                            fileCache.entries.remove(mediaId);
                                            FileUtils.delete(file);
                                        }
                                        slot >>= 8;
                                    }
                                    if (count != 8) {
                                        break;
                                    }
                                }
                                if (index == missingLastIndex) {
                                    break;
                                }
                                index++;
                            }
                        }
                        GalleryActionRunnable myRunnable2 = new GalleryActionRunnable(18, mediaStoreMediaSource, missingIds);
                        mediaStoreMediaSource.handler.post(myRunnable2);
                    } else {
                        AtomicLong atomicLong4 = CollectionTracking.arrayListIds;
                        ObjectPools.recycleArray(missingIds);
                    }
                    // Infos still waiting, including ones held back for a burst group, are posted
                    // as action 19. This post passes the ObjectRef holder, not the list itself.
                    if (!((Collection) deferred.element).isEmpty()) {
                        String tag2 = LogConfig.TAG;
                        GalleryActionRunnable myRunnable = new GalleryActionRunnable(19, mediaStoreMediaSource, deferred);
                        mediaStoreMediaSource.handler.post(myRunnable);
                    }
                    // True means the pass ran to the end, even if some batch queries returned no
                    // cursor.
                    return true;
                } catch (Throwable th) {
                    String tag = LogConfig.TAG;
                    Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, error occurred", th);
                    ((ObjectRef) extra).element = th;
                    return false;
                }
            }
            case 1: {
                // Converts the current task result to a bitmap and maps the touch point from view
                // to bitmap coordinates. It then schedules either the cached result or a new run
                // on the segmentation processor.
                FilmstripTouchController filmstripTouchController = (FilmstripTouchController) this.primary;
                Context context = (Context) secondary;
                BindingHolder filmstripMediaInfoItemViewHolder = (FilmstripMediaInfoItemViewHolder) extra;
                Point point = (Point) extraTwo;
                Rect rect = (Rect) extraThree;
                TaskContext segmentationContext = (TaskContext) p;
                Preconditions.checkNotNullWithMessage(segmentationContext, "taskControl");
                Companion taskCompanion = Task.Companion;
                // The previous task's result must be a Drawable. Otherwise a warning is logged and
                // a RuntimeException aborts the job.
                Object currentResult = TaskUtils.currentResult();
                Drawable drawable = currentResult instanceof Drawable ? (Drawable) currentResult : null;
                if (drawable == null) {
                    String snapshotTag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("ImageSegmentation"), "process, can't find snapshot");
                    throw new RuntimeException("Cannot find snapshot");
                }
                // The processor holder lives on the touch controller. It is created once, from the
                // application context, on first use.
                ScopedResource ref = filmstripTouchController.secondaryBitmap;
                if (ref == null) {
                    Preconditions.checkNotNull(context);
                    ref = new ScopedResource();
                    Context applicationContext = context.getApplicationContext();
                    Preconditions.checkExpressionNotNull(applicationContext, "getApplicationContext(...)");
                    ref.resource = new SegmentationProcessor(applicationContext);
                    filmstripTouchController.secondaryBitmap = ref;
                }
                // The bitmap is made at the drawable's intrinsic size. A BitmapDrawable's own
                // bitmap is used when the sizes match and is scaled with filtering otherwise; any
                // other drawable is drawn onto a new ARGB_8888 bitmap.
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                Bitmap bitmap;
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() == null) {
                        throw new IllegalArgumentException("bitmap is null");
                    }
                    if (intrinsicWidth == bitmapDrawable.getBitmap().getWidth()
                            && intrinsicHeight == bitmapDrawable.getBitmap().getHeight()) {
                        bitmap = bitmapDrawable.getBitmap();
                    } else {
                        bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), intrinsicWidth, intrinsicHeight, true);
                    }
                } else {
                    Rect bounds = drawable.getBounds();
                    int left = bounds.left;
                    int top = bounds.top;
                    int right = bounds.right;
                    int bottom = bounds.bottom;
                    bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                    // Bounds are set to the full intrinsic size only for drawing and then
                    // restored, so the drawable keeps its previous bounds.
                    drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.draw(canvas);
                    drawable.setBounds(left, top, right, bottom);
                }
                Object value = filmstripMediaInfoItemViewHolder.element;
                Preconditions.checkNotNull(value);
                MediaKey key = ((MediaInfo2) value).getKey();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Rect rect2 = new Rect(0, 0, width, height);
                // Maps the touch into bitmap pixels. Rect (100,200)-(600,700) is 500 by 500, a
                // 1000 by 1000 bitmap gives a scale of 2.0 on both axes, and a touch at (350,450)
                // becomes (500,500).
                int offsetX = point.x - rect.left;
                int offsetY = point.y - rect.top;
                float fWidth = (float) rect2.width() / rect.width();
                float fHeight = (float) rect2.height() / rect.height();
                int iWidth = rect2.left + ((int) (offsetX * fWidth));
                int iHeight = rect2.top + ((int) (offsetY * fHeight));
                Point scaledPoint = new Point(iWidth, iHeight);
                // The key, the bitmap and the bitmap-space point form the input for both the cache
                // test and the processor run.
                Triple modelParts = new Triple(key, bitmap, scaledPoint);
                CancellationToken cancellationToken2 = segmentationContext.task.cancellationToken;
                Preconditions.checkNotNullWithMessage(cancellationToken2, "cancellationToken");
                Task processTask;
                // The result cached on the holder is reused only for the same media key. The
                // point, moved into the result's own coordinates, must also land strictly inside
                // it on a pixel with non-zero alpha. For example, position (40,60) turns (500,500)
                // into (460,440).
                if (Preconditions.areEqual((MediaKey) ref.actionMode, key)) {
                    DecodedBitmap decodedBitmap = (DecodedBitmap) ref.holder;
                    if (decodedBitmap != null) {
                        Point point2 = new Point(scaledPoint);
                        Point position = decodedBitmap.position;
                        point2.offset(-position.x, -position.y);
                        if (point2.x > 0) {
                            Bitmap bitmap2 = decodedBitmap.bitmap;
                            if (point2.x < bitmap2.getWidth()) {
                                // Reuses the latest result when the touched pixel lies inside its mask
                                if (point2.y > 0 && point2.y < bitmap2.getHeight()
                                        && (bitmap2.getPixel(point2.x, point2.y) >> 24 & 0xff) > 0) {
                                    String reuseTag = LogConfig.TAG;
                                    Log.println(3, TaskUtils.galleryTag("SegmentationImageProcessor"),
                                            "processImageAsync, use the latest result");
                                    // Wraps the reused result in an already succeeded task,
                                    // schedules it on the context and returns without running the
                                    // processor.
                                    Task task = new Task(DecodedBitmap.class, null, TaskState.SUCCEEDED, decodedBitmap, null);
                                    TaskExtensionsKt.scheduleFirst(segmentationContext, task);
                                    return Unit.INSTANCE;
                                }
                            }
                        }
                    }
                }
                SegmentationProcessor processor = (SegmentationProcessor) ref.resource;
                if (processor != null) {
                    // A closed processor yields a failed task instead of a run, and that task
                    // still gets the continuation below.
                    if (processor.closed.get()) {
                        processTask = TaskUtils.failedTask(DecodedBitmap.class, new IllegalStateException("Processor has been released."));
                    } else {
                        ScheduledExecutorService service = SegmentationProcessor.getProcessorExecutor();
                        Preconditions.checkExpressionNotNull(service, "access$getProcessorExecutor(...)");
                        // The run goes to the processor's shared executor and is tied to this
                        // job's cancellation token.
                        processTask = TaskUtils.executeAsync(DecodedBitmap.class, service, cancellationToken2,
                                new ProcessingAction(processor, modelParts, cancellationToken2, 10));
                    }
                    // The continuation receives the holder and the inputs. The missing-processor
                    // case below gets no continuation.
                    TaskResultHandler lock = new TaskResultHandler(17, ref, modelParts);
                    processTask.addContinuation(lock);
                } else {
                    processTask = TaskUtils.failedTask(DecodedBitmap.class, new RuntimeException("Cannot find processor."));
                }
                // Whatever task was built, including a failed one, is scheduled on the context,
                // and the job returns at once.
                TaskExtensionsKt.scheduleFirst(segmentationContext, processTask);
                return Unit.INSTANCE;
            }
            case 0: {
                // Moves every media of a set to the target given in extraThree, starting one move
                // task per media. The number of media found is written to the IntRef in extraTwo
                // before any move starts.
                CancellationToken cancellationSource = (CancellationSource) this.primary;
                MediaSetViewModel mediaSetViewModel = (MediaSetViewModel) this.secondary;
                MediaSetKey mediaSetKey = (MediaSetKey) this.extra;
                IntRef countRef = (IntRef) this.extraTwo;
                String str = (String) this.extraThree;
                TaskContext renameContext = (TaskContext) p;
                ChainedPropertyRef chainedPropertyRef = MediaSetViewModel.sharedPreferenceKeyHelper;
                Preconditions.checkNotNullWithMessage(renameContext, "taskControl");
                // Stops early, before the list is opened, if the source is already cancelled.
                cancellationSource.throwIfCancelled();
                ArrayList arrayList = new ArrayList();
                MediaEvents mediaEvents = mediaSetViewModel.getMediaManager();//MediaManager
                SortKey sortKey = SortKey.TAKEN_TIME;//时间
                SortOrder sortOrder = SortOrder.DESCENDING;//排序

                //获取MediaSetKey下的媒体信息列表
                ReadOnlyList mediaInfoList = ((MediaManagerImpl) mediaEvents).openMediaInfoList(mediaSetKey, sortKey, sortOrder);

                // The list must be closed either way. An error closes it with the error attached
                // and rethrows, and normal completion closes it after the loop.
                try {
                    // countRef counts every listed media, while the total stored later counts only
                    // moves that were collected. With 10 media, 2 faulted and 1 cancelled,
                    // countRef is 10 and the total is 7.
                    countRef.element = mediaInfoList.size();
                    String tag = LogConfig.TAG;
                    String logTag = TaskUtils.galleryTag(mediaSetViewModel.getLogTag());
                    StringBuilder sb = new StringBuilder();
                    sb.append("renameMediaSet, start moving ");

                    sb.append(((IntRef) countRef).element);
                    sb.append(" media from media set ");
                    sb.append(mediaSetKey);
                    sb.append(" to '");
                    sb.append(str);
                    sb.append("'");

                    String tag1 = sb.toString();
                    String startMessage;
                    if (tag1 == null || (startMessage = tag1.toString()) == null) {
                        startMessage = "null";
                    }
                    Log.println(5, logTag, startMessage);
                    Iterator iterator = mediaInfoList.iterator();
                    while (iterator.hasNext()) {
                        MediaKey key3 = ((MediaInfo2) iterator.next()).getKey();
                        Task moveTask = ((MediaManagerImpl) mediaSetViewModel.getMediaManager()).moveMediaAsync(key3, str, cancellationSource);
                        // Each move task is checked right after it is returned. One already
                        // cancelled or faulted is logged and left out; any other gets the view
                        // model callback and is collected.
                        if (!moveTask.isCancelled()) {
                            if (moveTask.isFaulted()) {
                                String tag2 = LogConfig.TAG;
                                String logTag2 = TaskUtils.galleryTag(mediaSetViewModel.getLogTag());
                                StringBuilder sb2 = new StringBuilder("renameMediaSet, failed to move media ");
                                sb2.append(key3);
                                sb2.append(" in media set ");
                                sb2.append(mediaSetKey);
                                sb2.append(": ");
                                Throwable th2 = moveTask.error;
                                // A faulted task with no error logs the text null after the colon.
                                sb2.append(th2 != null ? th2.getMessage() : null);
                                String tag3 = sb2.toString();
                                String tag4;
                                if (tag3 == null || (tag4 = tag3.toString()) == null) {
                                    tag4 = "null";
                                }
                                Log.println(6, logTag2, tag4);
                            } else {
                                moveTask.addContinuation(new MediaSetTaskCallback2(mediaSetViewModel, 4));
                                arrayList.add(moveTask);
                            }
                        } else {
                            String tag5 = LogConfig.TAG;
                            String logTag3 = TaskUtils.galleryTag(mediaSetViewModel.getLogTag());
                            StringBuilder sb3 = new StringBuilder("renameMediaSet, moving media ");
                            sb3.append(key3);
                            sb3.append(" in media set ");
                            sb3.append(mediaSetKey);
                            sb3.append(" has been cancelled");
                            String tag6 = sb3.toString();
                            String tag7;
                            if (tag6 == null || (tag7 = tag6.toString()) == null) {
                                tag7 = "null";
                            }
                            Log.println(5, logTag3, tag7);
                        }
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        Preconditions.closeFinally(mediaInfoList, e);
                    }
                }
                mediaInfoList.close();
                // With moves collected, the total is set on the view model and the tasks are
                // passed to cancelAll with the context, which this branch does not complete
                // itself. With none, the context is completed here.
                if (!arrayList.isEmpty()) {
                    mediaSetViewModel.setProperty(MediaSetViewModel.totalRenamingMediaCountInRenamingMediaSetKey, arrayList.size());
                    TaskExtensionsKt.cancelAll(renameContext, arrayList);
                } else {
                    String tag8 = LogConfig.TAG;
                    String logTag4 = TaskUtils.galleryTag(mediaSetViewModel.getLogTag());
                    String tag9 = StringFormatter.concat("renameMediaSet, no media in media set ", mediaSetKey, " to move");
                    String tag10;
                    if (tag9 == null || (tag10 = tag9.toString()) == null) {
                        tag10 = "null";
                    }
                    Log.println(5, logTag4, tag10);
                    renameContext.complete();
                }
                return Unit.INSTANCE;
            }
            default: {
                // Inserts an empty pending PNG row and stores its new id in the LongRef from
                // primary. Returns false when the insert gives no URI.
                MediaStoreClient client = (MediaStoreClient) p;
                Preconditions.checkNotNullWithMessage(client, "client");
                ContentValues contentValues = new ContentValues(4);
                CharSequence charSequence = (CharSequence) secondary;
                contentValues.put("_display_name", charSequence.toString());
                // is_pending set to 1 marks the row as pending in MediaStore, which hides it from
                // other apps until the flag is cleared.
                contentValues.put("is_pending", 1);
                contentValues.put("mime_type", (String) "image/png");
                contentValues.put("relative_path", (String) extra);
                String internalVolumeName = ((MediaStoreMediaSource) extraTwo).mediaManager.getInternalVolumeName();
                String str = (String) extraThree;
                Uri collectionUri;
                // A volume equal to the internal volume name, or starting with it followed by $
                // and the path separator, uses the downloads collection. For example, with
                // internal name v, both v and v$/a match and w does not. Other volumes pick a
                // collection by mime type, and for the fixed image/png type that is the images
                // collection.
                if (!str.equals(internalVolumeName) && !StringsKt.startsWith(str, internalVolumeName + "$" + File.separatorChar, false)) {
                    if (StringsKt.startsWith("image/png", "image/", false)) {
                        collectionUri = MediaStoreMediaSource.IMAGES_URI;
                    } else if (StringsKt.startsWith("image/png", "video/", false)) {
                        collectionUri = MediaStoreMediaSource.VIDEO_URI;
                    } else {
                        collectionUri = MediaStoreMediaSource.FILES_URI;
                    }
                } else {
                    collectionUri = MediaStoreMediaSource.DOWNLOADS_URI;
                }
                Preconditions.checkNotNull(collectionUri);
                Uri insertedUri = client.insert(collectionUri, contentValues);
                boolean inserted = true;
                if (insertedUri != null) {
                    ((LongRef) primary).element = Long.valueOf(ContentUris.parseId(insertedUri)).longValue();
                    String tag11 = LogConfig.TAG;

                    // The verbose log of the new id is written only when debug logging is enabled.
                    if (LogConfig.debugEnabled) {
                        String logTag5 = TaskUtils.galleryTag("MediaStoreMediaSource");
                        String tag12 = StringFormatter.concat("createEmptyMediaAsyncImpl, new file created for creating media, new media: ",
                                ((LongRef) primary).element);
                        String text = "null";
                        if (tag12 != null) {
                            String messageText = tag12.toString();
                            if (messageText != null) {
                                text = messageText;
                            }
                        }
                        Log.println(2, logTag5, text);
                    }
                } else {
                    String tag13 = LogConfig.TAG;
                    String logTag6 = TaskUtils.galleryTag("MediaStoreMediaSource");
                    Log.println(6, logTag6, "createEmptyMediaAsyncImpl, unable to insert file to media store for creating media");
                    inserted = false;
                }
                return Boolean.valueOf(inserted);
            }
        }
    }

    /**
     * Runs the branch-4 job: a partial synchronization of the ids in secondary inside a trace
     * section. It reports through the task context and logs the elapsed time.
     */
    private final Object runSynchronize(Object p) {
        try {
            // extra and extraTwo are passed on as the known-info map and the inaccessible-check
            // set of branch 2. extraThree is used only in the timing log.
            LongSparseArray idCountMap = (LongSparseArray) this.extra;
            MutableLongSet idsTobeCounted = (MutableLongSet) this.extraTwo;
            String mediaIdsString = (String) this.extraThree;
            TaskContext synchronizerContext = (TaskContext) p;
            Uri contentUri = MediaStoreMediaSource.CONTENT_URI;
            Preconditions.checkNotNullWithMessage(synchronizerContext, "taskControl");
            long startTimeMillis = SystemClock.elapsedRealtime();
            MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) this.primary;
            mediaStoreMediaSource.getClass();
            MutableLongSet idsToUpdate = (MutableLongSet) this.secondary;
            // Opens the trace section which is closed below
            StringFormatter.beginCountSection(idsToUpdate.getSize(), "MSMS sync (", ")", "sectionName");
            try {
                // Receives the error from branch 2, if any, which becomes the cause of the
                // failure.
                ObjectRef pendingMediaInfoList = new ObjectRef();
                // The branch-2 runner is handed to withClient, and a null return counts as failure
                // just like false.
                Boolean synchronizationStarted = (Boolean) mediaStoreMediaSource.withClient(

                        new MediaTaskRunner(idsToUpdate, mediaStoreMediaSource, pendingMediaInfoList, idCountMap, idsTobeCounted, 2));

                boolean synchronizationResult = false;
                if (synchronizationStarted != null) {
                    synchronizationResult = synchronizationStarted.booleanValue();
                }
                if (synchronizationResult) {
                    synchronizerContext.complete();
                } else {
                    // The cause is null whenever no error was stored in the holder.
                    synchronizerContext.fail(new RuntimeException(

                            "Failed to perform partial synchronization.",
                            (Throwable) pendingMediaInfoList.element));
                }
            } finally {
                try {
                    // The timing line is logged at debug priority unless cancellation was
                    // requested. In that case only a warning is logged.
                    if (!TaskExtensionsKt.isCancelRequested(synchronizerContext)) {
                        String tag = LogConfig.TAG;
                        String tag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                        String message = "synchronize, media ID(s): " + mediaIdsString + ", took "
                                + (SystemClock.elapsedRealtime() - startTimeMillis) + " ms";
                        String strValueOf;
                        if (message == null || (strValueOf = message.toString()) == null) {
                            strValueOf = "null";
                        }
                        Log.println(3, tag2, strValueOf);
                    } else {
                        String tag3 = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "synchronize, cancelled");
                    }
                } finally {
                    Trace.endSection();
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // Checked and unchecked throwables leave unchanged, without wrapping.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Throws the given throwable as it is. The cast to T is unchecked after erasure, so checked
     * exceptions pass through without being declared. It never returns; the RuntimeException
     * return type only lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}

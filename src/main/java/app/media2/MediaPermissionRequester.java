/*
 * Runs one of four jobs on a MediaStoreMediaSource, chosen by kind. Kind 0 syncs the pending sets
 * of invalid and changed media ids. Kind 1 asks MediaStore for write access to a batch of queued
 * media. Kind 2 schedules an immediate sync, and any other kind flushes pending extras. The write
 * request uses source.writeRequestPending to allow one request at a time, and it hands the outcome
 * and the batch to a TaskResultHandler.
 */
package app.media2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LongSparseArray;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.IntentSenderLauncher;
import app.entry.callbacks.ResourceCloser;
import app.entry.callbacks.ResultCodeHolder;
import app.gallery.filter.TaskResultHandler;
import app.task.CancellationToken;
import app.task.Task;
import app.util.StringFormatter;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.ArrayList;

public final class MediaPermissionRequester implements Runnable {
    public final int kind;

    public final MediaStoreMediaSource source;

    public MediaPermissionRequester(MediaStoreMediaSource source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void run() {
        MediaStoreMediaSource source = this.source;
        switch (this.kind) {
            case 0:
                {
                    // Syncing is skipped unless at least one activity is started and the source
                    // itself is started; in that case both sets stay filled for a later run.
                    if (((Number) source.requireApplication().getProperty(GalleryApplication.startedActivityCountProperty)).intValue() > 0 && source.isStarted()) {
                        androidx.collection.MutableLongSet pendingFullUpdates = source.invalidMediaIds;
                        boolean hasPending = pendingFullUpdates.isNotEmpty();
                        if (hasPending) {
                            // The ids queued in the background are synchronized now, forced; the
                            // high-priority ones stay high priority; each set is cleared after its sync.
                            source.syncMediaIds(pendingFullUpdates, MediaSourceEvents.FLAG_FORCE_SYNC);
                            pendingFullUpdates.clear();
                        }
                        androidx.collection.MutableLongSet pendingUpdates = source.changedMediaIds;
                        if (pendingUpdates.isNotEmpty()) {
                            source.syncMediaIds(pendingUpdates, MediaSourceEvents.FLAG_FORCE_SYNC | MediaSourceEvents.FLAG_HIGH_PRIORITY);
                            pendingUpdates.clear();
                        }
                    }
                    return;
                }
            case 1:
                // While a request is outstanding nothing new starts, and the queue keeps its ids.
                if (!source.writeRequestPending) {
                    LongSparseArray writeRequestMedia = source.writeRequestMedia;
                    int size = writeRequestMedia.size();
                    kotlin.collections.ArrayDeque queue = source.writeRequestQueue;
                    // An empty writeRequestMedia means no media still needs permission, so the
                    // whole queue is discarded below.
                    if (size != 0) {
                        // Collect up to 512 queued media ids that still need write permission.
                        androidx.collection.MutableLongList batch = new androidx.collection.MutableLongList();
                        while (!queue.isEmpty()) {
                            long mediaId = ((Number) queue.removeFirst()).longValue();
                            // Queued ids that are no longer in writeRequestMedia are taken off the
                            // queue without being counted.
                            if (writeRequestMedia.indexOfKey(mediaId) < 0) {
                                continue;
                            }
                            batch.add(mediaId);
                            // Stopping at 512 ids means one request covers at most 512 items;
                            // later ids stay queued for the next run.
                            if (batch.getSize() >= 512) {
                                break;
                            }
                        }
                        // This is reached when the queue drained without finding a pending id;
                        // priority 5 is Log.WARN.
                        if (batch.getSize() == 0) {
                            Log.println(5, TaskUtils.logTag("MediaStoreMediaSource"),
                                    "requestWriteMediaPermission, all write permissions request completed");
                            return;
                        }
                        ArrayList<Uri> list = new ArrayList<>();
                        int count = batch.getSize();
                        int i = 0;
                        String message;
                        while (true) {
                            // message is reset to the text "null" on each pass and is replaced
                            // only by a formatted text that is not null.
                            message = "null";
                            if (i >= count) {
                                break;
                            }
                            long mediaId = batch.get(i);
                            MediaInfo2 mediaInfo = (BaseMediaInfo) source.mediaInfoById.get(mediaId);
                            // Ids with no MediaInfo2 are logged at priority 6, Log.ERROR, and left
                            // out of the uri list, but they stay in batch.
                            if (mediaInfo == null) {
                                String tag = TaskUtils.logTag("MediaStoreMediaSource");
                                String text = StringFormatter.h(mediaId, "requestWriteMediaPermission, media ", " not found");
                                if (text != null) {
                                    String textValue = text.toString();
                                    if (textValue != null) {
                                        message = textValue;
                                    }
                                }
                                Log.println(6, tag, message);
                            } else {
                                list.add(mediaInfo.getUri());
                            }
                            i++;
                        }
                        // If every id in the batch lacked media info, there are no uris to
                        // request.
                        if (list.isEmpty()) {
                            Log.println(5, TaskUtils.logTag("MediaStoreMediaSource"),
                                    "requestWriteMediaPermission, content uri list is empty");
                            return;
                        }
                        // This is set before the request starts, so a run made while the request
                        // is outstanding returns at the check above.
                        source.writeRequestPending = true;
                        source.requireApplication();
                        String tag = TaskUtils.logTag("MediaStoreMediaSource");
                        String text = StringFormatter.wrapCount("requestWriteMediaPermission, start requesting write permission for ",
                                " media", batch.getSize());
                        if (text != null) {
                            String textValue = text.toString();
                            if (textValue != null) {
                                message = textValue;
                            }
                        }
                        Log.println(5, tag, message);
                        // createWriteRequest returns a PendingIntent whose sender shows the system
                        // write-access prompt for these uris.
                        PendingIntent intent = MediaStore.createWriteRequest(source.requireApplication().getContentResolver(), list);
                        app.protobuf.Preconditions.f(intent, "createWriteRequest(...)");
                        GalleryApplication application = source.requireApplication();
                        IntentSender intentSender = intent.getIntentSender();
                        app.protobuf.Preconditions.f(intentSender, "getIntentSender(...)");
                        CancellationToken token = CancellationToken.NONE;
                        app.protobuf.Preconditions.y(application);
                        BaseActivity focused = application.currentActivity;
                        BaseActivity activity = null;
                        // The current activity is used only if it is neither finishing nor
                        // destroyed.
                        if (focused != null && !focused.isFinishing() && !focused.isDestroyed()) {
                            activity = focused;
                        }
                        if (activity == null) {
                            // Fall back to the most recent activity that is not finishing.
                            PlainList activities = application.callbacks;
                            // The scan runs from the end of the list, so the last BaseActivity in
                            // it that is not finishing is chosen.
                            for (int index = activities.size() - 1; -1 < index; index--) {
                                Object o = activities.get(index);
                                app.protobuf.Preconditions.f(o, "get(...)");
                                Activity candidate = (Activity) o;
                                if (candidate instanceof BaseActivity) {
                                    BaseActivity baseActivity = (BaseActivity) candidate;
                                    if (!baseActivity.isFinishing()) {
                                        activity = baseActivity;
                                        break;
                                    }
                                }
                            }
                        }
                        Task task;
                        if (activity != null) {
                            app.protobuf.Preconditions.y(activity);
                            kotlin.jvm.internal.Ref.ObjectRef resultRef = new kotlin.jvm.internal.Ref.ObjectRef();
                            // The sender is launched on the activity's handler; resultRef is
                            // shared with the launcher and passed to ResourceCloser when the task
                            // completes.
                            task = TaskUtils.startTask(ResultCodeHolder.class, activity.handler, token, new IntentSenderLauncher(token, resultRef, activity, intentSender));
                            task.addCompletionCallback(new ResourceCloser(resultRef, 0));
                        } else {
                            // With no usable activity the task fails at once, but it still gets
                            // the result handler below.
                            task = TaskUtils.failedTask(ResultCodeHolder.class,
                                    new IllegalStateException("No focused activity to start intent sender."));
                        }
                        // The handler receives the batch ids whether the launch succeeded or
                        // failed.
                        task.addCompletionCallback(new TaskResultHandler(13, source, batch));
                        return;
                    }
                    queue.clear();
                }
                return;
            case 2:
                {
                    // A delay of 0 asks for the sync right away.
                    source.scheduleSync(0L);
                    return;
                }
            default:
                MediaExtrasOps.flushPendingExtras(source);
                return;
        }
    }
}

/*
 * Callback that a MediaStoreMediaSource uses in two roles, chosen by kind. Kind 0 takes a
 * permission flags source and hooks changes to media-location access and read-media access to sync
 * listeners on the source. Any other kind takes a task that waits for the source's first
 * synchronization, and either cancels it, completes it, or queues it on the source's pending list.
 */
package app.media2;

import android.net.Uri;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.PermissionFlags;
import app.core.PermissionFlagsSource;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import app.protobuf.PropertyObservers;
import app.protobuf.TaskExtensionsKt;
import kotlin.Unit;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.ArrayList;

public final class MediaSourceCallback implements Function1 {
    /**
     * Selects the branch in invoke: 0 for observing permissions, any other value for the
     * first-sync wait.
     */
    public final int kind;
    public final MediaStoreMediaSource source;

    public MediaSourceCallback(MediaStoreMediaSource source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke(Object task) {
        Unit unit = Unit.INSTANCE;
        MediaStoreMediaSource mediaSource = this.source;
        switch (this.kind) {
            case 0: {
                PermissionFlagsSource permissionFlagsSource = (PermissionFlagsSource) task;
                Uri uri = MediaStoreMediaSource.PROXY_URI;
                Preconditions.checkParameter(permissionFlagsSource, "it");
                PermissionFlagsSource.FLAGS.getClass();
                // Listener variant 0 watches media-location access and variant 1 watches
                // read-media access.
                PropertyObservers.observe(permissionFlagsSource, PermissionFlags.accessMediaLocationGranted, new MediaStoreSyncListener(mediaSource, 0));
                PropertyObservers.observe(permissionFlagsSource, PermissionFlags.readMediaGranted, new MediaStoreSyncListener(mediaSource, 1));
                return unit;
            }
            default: {
                TaskContext taskControl = (TaskContext) task;
                Uri uri2 = MediaStoreMediaSource.PROXY_URI;
                Preconditions.checkParameter(taskControl, "taskControl");
                // A cancelled wait is logged at warning level (priority 5) and then cancelled
                // instead of being queued.
                if (TaskExtensionsKt.isCancelRequested(taskControl)) {
                    String str = LogConfig.TAG;
                    mediaSource.getClass();
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "waitForFirstSynchronizationAsync, wait for first sync has been cancelled");
                    taskControl.cancel();
                } else if (mediaSource.fetchPending) {
                    taskControl.complete();
                } else {
                    ArrayList arrayList = mediaSource.pendingMediaList;
                    // The pending list is created on first use, so it stays null until some task
                    // has to wait.
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                        mediaSource.pendingMediaList = arrayList;
                    }
                    arrayList.add(taskControl);
                }
                return unit;
            }
        }
    }
}

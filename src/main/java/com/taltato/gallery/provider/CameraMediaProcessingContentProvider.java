/*
 * Handles "notifyChange" requests that arrive through ContentProvider.call with a "mediaId" string
 * in the extras. Each new id is added to a synchronized set, and postIfAbsent is called on a
 * single ScheduledRunnable, built once on the main-looper handler, for each id that gets added.
 * Every call returns an empty Bundle. The query, insert, update, delete and getType overrides only
 * check the uri for null and return null or 0. onCreate must run before call, because the handler
 * it creates is needed to build the runnable.
 */
package com.taltato.gallery.provider;

import app.core.LazyComponent;

import app.entry.callbacks.DispatchRunnable;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.media2.MediaEvents;

import app.task.ScheduledRunnable;

import collection.HashSetWrapper;
import app.protobuf.Preconditions;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.StringFormatter;

import java.util.Collections;
import java.util.Set;

public final class CameraMediaProcessingContentProvider extends ContentProvider {
    public final LazyComponent mediaManagerLazy = new LazyComponent(MediaEvents.class, false, null);
    public ScheduledRunnable notifyTask;
    /**
     * call may arrive on several binder threads, so ids go through a synchronized wrapper, and add
     * returning false is what filters out ids already present.
     */
    public final Set pendingMediaIds = Collections.synchronizedSet(new HashSetWrapper(null));
    public Handler handler;

    @Override // android.content.ContentProvider
    public final Bundle call(String method, String arg, Bundle bundle) {
        Preconditions.checkNotNull(method, "method");
        Bundle result = new Bundle();
        String mediaId;
        // Any other method name, a null extras Bundle or a missing "mediaId" skips all work and
        // returns the empty Bundle.
        if (method.equals("notifyChange") && bundle != null && (mediaId = bundle.getString("mediaId")) != null) {
            if (LogConfig.debugEnabled) {
                String tag = TaskUtils.galleryTag("CameraMediaProcessingContentProvider");
                String message = StringFormatter.concat("call, method: ", method, ", mediaId: ", mediaId);
                String logText;
                if (message == null || (logText = message.toString()) == null) {
                    logText = "null";
                }
                Log.println(2, tag, logText);
            }
            // Only schedule a notification for media ids that are not already pending
            if (this.pendingMediaIds.add(Long.valueOf(mediaId))) {
                ScheduledRunnable scheduledRunnable = this.notifyTask;
                // The runnable is built lazily on the first new id and stored, so later ids reuse
                // the same object.
                if (scheduledRunnable == null) {
                    Handler handler = this.handler;
                    if (handler != null) {
                        scheduledRunnable = new ScheduledRunnable(handler, new DispatchRunnable(24, this));
                        this.notifyTask = scheduledRunnable;
                    } else {
                        // Reached only if call runs before onCreate has set the handler.
                        Preconditions.fail("handler");
                        throw null;
                    }
                }
                scheduledRunnable.postIfAbsent(-1L);
            }
        }
        return result;
    }

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String s, String[] as) {
        Preconditions.checkNotNull(uri, "uri");
        return 0;
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        Preconditions.checkNotNull(uri, "uri");
        return null;
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues contentValues) {
        Preconditions.checkNotNull(uri, "uri");
        return null;
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        this.handler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] as, String s, String[] as1, String s1) {
        Preconditions.checkNotNull(uri, "uri");
        return null;
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String s, String[] as) {
        Preconditions.checkNotNull(uri, "uri");
        return 0;
    }
}

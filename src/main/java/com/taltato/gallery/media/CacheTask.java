package com.taltato.gallery.media;

import android.util.Log;

import app.collection.TaskUtils;
import app.media2.MediaSetKey;
import app.media2.MediaStateCache;
import app.task.CancellationToken;
import app.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Jobs on the cached states of media sets, run on the cache's executor; the value returned is the
 * task's result. Kind 4 (with the cancellation token) reads every cached state into a map from
 * media set key to state; kind 5 (with the media set key) deletes the cached state of that set.
 * Each file holds the key's type, the key's id and the state's JSON text, in that order, as
 * written by the media set's cached-state store.
 */
public final class CacheTask implements Function0 {
    public final int kind;
    public final MediaStateCache cache;
    public final Object argument;

    public CacheTask(int kind, MediaStateCache cache, Object argument) {
        this.kind = kind;
        this.cache = cache;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 5 runs the read-all job and treats the argument as a cancellation
        // token.
        if (this.kind == 5) {
            File file = this.cache.cacheFileFor((MediaSetKey) this.argument);
            // A missing file means nothing was cached for this set.
            if (file.exists() && !file.delete()) {
                Log.println(5, TaskUtils.galleryTag("MediaSetCachedStateStore"), "removeAsync, unable to delete '" + file.getAbsolutePath() + "'");
            }
            return Unit.INSTANCE;
        }
        HashMap<MediaSetKey, JSONObject> states = new HashMap<>();
        File[] files = this.cache.cacheDir.listFiles();
        // listFiles gives null when the directory is missing or cannot be listed, and the result
        // is then an empty map.
        if (files == null) {
            return states;
        }
        for (File file : files) {
            // Cancellation is checked before each file, so a cancelled run returns the states read
            // so far instead of failing.
            if (((CancellationToken) this.argument).isCancelled()) {
                break;
            }
            try (FileInputStream stream = new FileInputStream(file)) {
                // An unknown type name makes valueOf throw, so such a file is logged and deleted
                // below like any other unreadable entry.
                String type = StreamUtils.readUtf8String(stream, null);
                String id = StreamUtils.readUtf8String(stream, null);
                String state = StreamUtils.readUtf8String(stream, null);
                states.put(new MediaSetKey(MediaSetType.valueOf(type), id), new JSONObject(state));
            } catch (Throwable ex) {
                // An unreadable entry is dropped, so it cannot fail every later read.
                Log.e(TaskUtils.galleryTag("MediaSetCachedStateStore"), "getAllAsync, error occurred while reading cached state from '" + file.getAbsolutePath() + "'", ex);
                file.delete();
            }
        }
        return states;
    }
}

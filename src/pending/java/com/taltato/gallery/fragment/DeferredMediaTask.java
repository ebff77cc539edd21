/*
 * A Runnable with two unrelated jobs, chosen by which constructor built it, with its fields
 * holding different types for each job. The fragment constructor sets kind 0. That job opens the
 * media grid for the fragment's pending media set key through EntryActivity, then clears the key.
 * The player constructor sets kind 1. That job creates a media metrics playback session,
 * optionally adds it as an analytics listener, and stores its session id in the holder guarded by
 * the shared lock.
 */
package com.taltato.gallery.fragment;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsCollector;
import app.protobuf.PlaybackSession;
import analytics.PlayerSessionLock;
import base.PlayerUtil;
import common.Holder;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.player.ExoPlayerImpl;
import util.Logs;

import com.taltato.gallery.activity.EntryActivity;

/**
 * Runnable performing one of two deferred tasks, selected by {@code kind}.
 */
public final class DeferredMediaTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean release;
    public final Object host;
    public final Object payload;

    public DeferredMediaTask(MediaSetGridFragment fragment, FragmentActivity activity, boolean release, MediaSet mediaSet) {
        this.kind = 0;
        this.target = fragment;
        this.host = activity;
        this.release = release;
        this.payload = mediaSet;
    }

    public DeferredMediaTask(Context context, boolean release, ExoPlayerImpl player, PlayerSessionLock playerSessionLock) {
        this.kind = 1;
        this.target = context;
        this.release = release;
        this.host = player;
        this.payload = playerSessionLock;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: // opens the media grid of the pending media set
                MediaSetGridFragment f = (MediaSetGridFragment) target;
                MediaSetKey pending = f.pendingMediaSetKey3;
                // With no key pending, nothing happens, so a task that runs after the key was
                // cleared opens nothing.
                if (pending != null) {
                    // host must be an EntryActivity, or the cast throws.
                    if (!((EntryActivity) (FragmentActivity) host).openMediaSetMediaGrid(false, pending, release)) {
                        String r = "onMediaSetClick, unable to open media grid for media set " + ((MediaSet) payload).getKey();
                        Log.println(Log.ERROR, Logs.getTag(f.getLogTag()), r);
                    }
                    // The key is cleared whether or not the grid opened, so this task never
                    // retries a failed open.
                    f.pendingMediaSetKey3 = null;
                }
                break;
            default: // creates a media metrics session for the player
                Context context = (Context) target;
                boolean registerListener = release;
                ExoPlayerImpl exoPlayerImpl = (ExoPlayerImpl) host;
                PlayerSessionLock playerSessionLock = (PlayerSessionLock) payload;
                PlaybackSession playbackSession2 = null;
                // The service lookup can return null, and then only a warning is logged and no
                // session id is stored.
                MediaMetricsManager mediaMetricsManager = (MediaMetricsManager) context.getSystemService("media_metrics");
                if (mediaMetricsManager != null) {
                    playbackSession2 = new PlaybackSession(context, mediaMetricsManager.createPlaybackSession());
                }
                if (playbackSession2 == null) {
                    PlayerUtil.logWarning("ExoPlayerImpl", "MediaMetricsService unavailable.");
                } else {
                    LogSessionId sessionId2;
                    // In this kind, release decides whether the session is registered as an
                    // analytics listener.
                    if (registerListener) {
                        AnalyticsCollector collector = exoPlayerImpl.analyticsCollector;
                        collector.listeners.add(playbackSession2);
                    }
                    sessionId2 = playbackSession2.session.getSessionId();
                    // Under the lock, checkState requires the holder to still hold
                    // LOG_SESSION_ID_NONE, so assigning a second session id to the same holder
                    // fails the check.
                    synchronized (playerSessionLock) {
                        Holder holder = playerSessionLock.logSessionId;
                        PlayerUtil.checkState(((LogSessionId) holder.value).equals(LogSessionId.LOG_SESSION_ID_NONE));
                        holder.value = sessionId2;
                    }
                }
        }
    }
}

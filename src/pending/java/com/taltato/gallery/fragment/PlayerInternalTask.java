/*
 * Runs one of three jobs on the given target and payload, chosen by caseId: case 13 folds a
 * timeline update into an ExoPlayerImpl's playback state, case 23 stores a message entry in a
 * BiometricFragment's view model, and case 25 asks a MediaSourceHolder to remove the source for a
 * request. Each case casts target and payload to the types it expects, so a mismatched pair fails
 * with ClassCastException when run. Any other caseId makes run do nothing.
 */
package com.taltato.gallery.fragment;

import app.base.Logger2;

import app.model.MediaTimeline;
import app.model.TimelinePeriod;

import app.player.ExoPlayerImpl;
import app.player.PlaybackInfo;
import app.player.PlaylistEntry;
import app.player.PlaylistTimeline;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import app.source.MediaSourceHolder;
import app.source.request.MediaRequest;

import app.timeline.TimelineUpdate;

import app.util.sparse.MessageEntry;
import app.util.sparse.SparseMessageArray;

import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricViewModel;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds 13, 23 and 25 of DelayedRemoveTask, as they stand in the first commit: copies of
 * library internals (Media3's ExoPlayerImpl playback-info handling, an androidx.biometric view
 * model's message array, a media-source holder's removal) with no counterpart in the libraries'
 * public API and no caller in the program. Kept here, out of the build, so DelayedRemoveTask can
 * build without them.
 */
public final class PlayerInternalTask implements Runnable {
    public final int caseId;
    public final Object target;
    public final Object payload;

    public PlayerInternalTask(int caseId, Object target, Object payload) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Starts true and is cleared in case 13 when no new position has to be reported; the other
        // cases ignore it.
        boolean positionChanged = true;
        switch (this.caseId) {
            case 13:
                ExoPlayerImpl exoPlayerImpl = (ExoPlayerImpl) this.target;
                TimelineUpdate timelineUpdate = (TimelineUpdate) this.payload;
                // Updates count down the player's pending operations, and only the update that
                // reaches zero is applied: with two pending, an update of count 1 leaves 1 and
                // returns, and the next update of count 1 reaches 0 and is applied.
                exoPlayerImpl.pendingOperationCount -= timelineUpdate.count;
                // A seek in any counted update is remembered, even when this update itself is not
                // applied yet.
                if (timelineUpdate.resetSeek) {
                    exoPlayerImpl.pendingSeekUs = timelineUpdate.seekUs;
                    exoPlayerImpl.hasPendingSeek = true;
                }
                if (exoPlayerImpl.pendingOperationCount == 0) {
                    MediaTimeline mediaTimeline = ((PlaybackInfo) timelineUpdate.playbackInfo).timeline;
                    // Going from a non-empty to an empty timeline leaves no window to point into,
                    // so the current window becomes -1 at position 0.
                    if (!exoPlayerImpl.playbackInfo.timeline.isEmpty() && mediaTimeline.isEmpty()) {
                        exoPlayerImpl.currentWindowIndex = -1;
                        exoPlayerImpl.currentWindowPositionMs = 0L;
                    }
                    if (!mediaTimeline.isEmpty()) {
                        List asList = Arrays.asList(((PlaylistTimeline) mediaTimeline).windows);
                        // Each playlist entry takes the window at its own index, so the update
                        // must carry one window per entry or checkState fails before any entry
                        // changes.
                        Logger2.checkState(asList.size() == exoPlayerImpl.playlist.size());
                        for (int index = 0; index < asList.size(); index++) {
                            ((PlaylistEntry) exoPlayerImpl.playlist.get(index)).timeline = (MediaTimeline) asList.get(index);
                        }
                    }
                    long seekPositionUs;
                    if (exoPlayerImpl.hasPendingSeek) {
                        // The same period at exactly the requested position means the seek landed
                        // where asked, so no position change is reported.
                        if (((PlaybackInfo) timelineUpdate.playbackInfo).periodId.equals(exoPlayerImpl.playbackInfo.periodId) && ((PlaybackInfo) timelineUpdate.playbackInfo).positionUs == exoPlayerImpl.playbackInfo.requestedPositionUs) {
                            positionChanged = false;
                        }
                        if (positionChanged) {
                            // An empty timeline or an ad period has no window offset to look up,
                            // so the update's own position is used.
                            if (mediaTimeline.isEmpty() || ((PlaybackInfo) timelineUpdate.playbackInfo).periodId.isAd()) {
                                seekPositionUs = ((PlaybackInfo) timelineUpdate.playbackInfo).positionUs;
                            } else {
                                PlaybackInfo playbackInfo = (PlaybackInfo) timelineUpdate.playbackInfo;
                                MediaPeriodId mediaPeriodId = playbackInfo.periodId;
                                long positionUs = playbackInfo.positionUs;
                                Object periodUid = mediaPeriodId.periodUid;
                                TimelinePeriod timelinePeriod = exoPlayerImpl.period;
                                // Fills the player's shared period object; its positionInWindowUs
                                // turns a period position into a window position, e.g. 2_000_000
                                // in a period starting 500_000 into its window gives 2_500_000.
                                mediaTimeline.getPeriodByUid(periodUid, timelinePeriod);
                                seekPositionUs = positionUs + timelinePeriod.positionInWindowUs;
                            }
                        } else {
                            // Without a position change, the seek position is the constant one
                            // above Long.MIN_VALUE rather than a real time.
                            seekPositionUs = -9223372036854775807L;
                        }
                    } else {
                        positionChanged = false;
                        seekPositionUs = -9223372036854775807L;
                    }
                    // Cleared before applying, so the next batch of updates starts without a stale
                    // seek.
                    exoPlayerImpl.hasPendingSeek = false;
                    exoPlayerImpl.applyPlaybackInfo((PlaybackInfo) timelineUpdate.playbackInfo, 1, positionChanged, exoPlayerImpl.pendingSeekUs, seekPositionUs, -1);
                    return;
                }
                return;
            case 23:
                MessageEntry messageEntry = (MessageEntry) this.payload;
                // The array is created when still null, so put never meets null.
                BiometricViewModel biometricViewModel = ((BiometricFragment) this.target).w0;
                if (biometricViewModel.A == null) {
                    biometricViewModel.A = new SparseMessageArray();
                }
                biometricViewModel.A.put(messageEntry);
                return;
            case 25:
                ((MediaSourceHolder) this.target).removeSource((MediaRequest) this.payload);
                return;
        }
    }
}

/*
 * Bundles a case number, a target and a payload so that one Runnable can carry many small deferred
 * jobs. run() switches on caseId and casts target and payload to the types that case expects, so a
 * mismatched pair throws ClassCastException. The jobs cover gallery UI follow-ups (scroll to top,
 * soft keyboard, double-tap zoom, video state, thumbnails), network-type detection, and forwarding
 * of media3 player and Android media-metrics events to their listeners. All three fields are final
 * and set once in a constructor, so an instance can be posted to a handler and run later. Cases
 * 13, 23 and 25 throw instead of doing work.
 */
package com.taltato.gallery.fragment;

import app.util.MediaFocusChecker;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import android.media.metrics.PlaybackSession;

import androidx.media3.exoplayer.audio.AudioSink;

import app.audio.AudioServiceHolder;

import app.base.LocaleDefaults;
import app.base.Logger2;
import app.base.NetworkStateMonitor;
import app.base.NetworkTelephonyCallback;
import app.base.ResultDispatcher;
import app.base.ServiceInitializer;

import app.protobuf.Preconditions;

import app.collection.LogConfig;
import app.collection.ChangeAwareList;
import app.collection.TaskUtils;

import app.task.CancellationSource;

import app.core.MutableRef;
import app.core.SystemEventReceiver;

import app.gallery.filter.ViewMode;

import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaViewMode;
import app.gallery.ui.PhotoView;
import app.gallery.ui.ThumbnailDecodeCallback;
import app.gallery.ui.VideoState;
import app.gallery.ui.VideoView;

import app.media.PhotoDrawable;

import app.media2.ExtendedMediaInfo;
import app.media2.MediaInfo2;
import app.media2.MediaKeyIds;
import app.media2.MediaSetState;
import app.media2.ThumbnailSize;
import app.media2.VideoPlayer;

import app.property.ChainedPropertyRef;
import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;

import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.PlayerMessage.Sender;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.PlayerMessage;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import app.util.StringFormatter;

import app.ui.binding.ViewBinding;
import app.ui.holder.ViewHolderRef;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricViewModel;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.view.MediaView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Posted action that runs one of several tasks, selected by caseId, on a target with a payload.
public final class DelayedRemoveTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 (except 13, 23 and 25) do work, and any value
     * without its own case falls to the video-disabled default.
     */
    public final int caseId;
    /**
     * The object the chosen case acts on; its required type differs per case.
     */
    public final Object target;
    /**
     * Case-specific argument such as a list change, a listener event or a Context. Some cases
     * compare it with live state on the target instead of using it directly.
     */
    public final Object payload;

    public DelayedRemoveTask(int caseId, Object target, Object payload) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes caseId to 20, so the job reports an audio input format change to eventHandler with
     * playbackMetadata as the new Format; the third argument is accepted but not stored.
     */
    public DelayedRemoveTask(Object eventHandler, Object playbackMetadata, Object decoderEvaluation) {
        this.caseId = 20;
        this.target = eventHandler;
        this.payload = playbackMetadata;
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager = null;
        boolean positionChanged = true;
        switch (this.caseId) {
            case 0:
                MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) this.target;
                // Scrolls to the top only if the user has not scrolled by hand and the changed
                // list has items, so a data refresh does not move a view the user positioned.
                if (!mediaSetGridFragment.wasUserScrolled) {
                    ChangeAwareList mediaSetListChangeEvent = (ChangeAwareList) this.payload;
                    if (!mediaSetListChangeEvent.isEmpty()) {
                        // The list view is looked up for the current view mode and is null when
                        // that mode has none, in which case nothing scrolls.
                        RecyclerView listViewForMode = mediaSetGridFragment.getMediaSetListView((ViewMode) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.viewModeProperty));
                        if (listViewForMode != null) {
                            listViewForMode.scrollToPosition(0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                SceneGroupMediaSetGridFragment sceneGroupMediaSetGridFragment = (SceneGroupMediaSetGridFragment) this.target;
                // Same rule as case 0, but this fragment holds a single list view rather than one
                // per view mode.
                if (!sceneGroupMediaSetGridFragment.isUserScrolled) {
                    ChangeAwareList mediaSetListChangeEvent2 = (ChangeAwareList) this.payload;
                    if (!mediaSetListChangeEvent2.isEmpty()) {
                        RecyclerView recyclerView = sceneGroupMediaSetGridFragment.mediaSetListView;
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                EditText editText = (EditText) this.target;
                // The keyboard is requested only if the field still has focus when the job runs.
                if (editText.isFocused()) {
                    TextInputDialogFragment textInputDialogFragment = (TextInputDialogFragment) this.payload;
                    Context contextOrNull = textInputDialogFragment.getContextOrNull();
                    Object inputService = null;
                    // A missing context, or a service that is not an InputMethodManager, leaves
                    // the manager null and ends the job without showing anything.
                    if (contextOrNull != null) {
                        inputService = contextOrNull.getSystemService("input_method");
                    }
                    if (inputService instanceof InputMethodManager) {
                        inputMethodManager = (InputMethodManager) inputService;
                    }
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(editText, 1);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // The static audio manager is set before initialize() runs, so the initializer can
                // already read it.
                AudioServiceHolder.audioManager = (AudioManager) ((Context) this.target).getSystemService("audio");
                ((ServiceInitializer) this.payload).initialize();
                return;
            case 4:
                ExoPlayer playerHolder = (ExoPlayer) this.target;
                Object newValue = this.payload;
                Object oldValue = playerHolder.getAudioSessionId();
                // The id is applied only when it differs from the player's current one, so an
                // unchanged id reaches no renderer or listener. A payload that is not an Integer
                // throws ClassCastException.
                if (!oldValue.equals(newValue)) {
                    ExoPlayer playerOwner = playerHolder;
                    playerOwner.getClass();
                    ((Integer) oldValue).getClass();
                    Integer newInteger = (Integer) newValue;
                    int newIntValue = newInteger;
                    ExoPlayer ownerPlayer = playerOwner;
                    // The player checks its thread, stores the id and sends it to the audio and
                    // video renderers and to its listeners.
                    ownerPlayer.setAudioSessionId(newIntValue);
                    return;
                }
                return;
            case 5:
                NetworkStateMonitor networkStateMonitor = (NetworkStateMonitor) this.target;
                networkStateMonitor.getClass();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // The receiver wraps the monitor under kind 5, so connectivity-change broadcasts
                // reach the monitor through it. It is registered on the Context passed as payload.
                SystemEventReceiver systemEventReceiver = new SystemEventReceiver(5, networkStateMonitor);
                ((Context) this.payload).registerReceiver(systemEventReceiver, intentFilter);
                return;
            case 6:
                SystemEventReceiver systemEventReceiver2 = (SystemEventReceiver) this.target;
                // The monitor comes from the receiver's target, so this case needs a receiver
                // built around a NetworkStateMonitor, as case 5 creates.
                NetworkStateMonitor networkStateMonitor2 = (NetworkStateMonitor) systemEventReceiver2.target;
                networkStateMonitor2.getClass();
                Context context = (Context) this.payload;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // The code stays 0 when there is no connectivity service or a SecurityException is
                // thrown. A missing or disconnected active network gives 1.
                int networkType = 0;
                if (connectivityManager != null) {
                    try {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            int type = activeNetworkInfo.getType();
                            // The platform type picks the code directly: type 1 gives 2, type 6
                            // gives 5, type 9 gives 7. Types 0, 4 and 5 go to the subtype switch,
                            // and any other type gives 8.
                            if (type == 1) {
                                networkType = 2;
                            } else if (type == 6) {
                                networkType = 5;
                            } else if (type == 9) {
                                networkType = 7;
                            } else if (type != 0 && type != 4 && type != 5) {
                                networkType = 8;
                            } else {
                                // The subtype refines types 0, 4 and 5. For example, subtype 1
                                // gives 3, subtype 13 gives 5, subtype 18 gives 2, and an unlisted
                                // subtype such as 16 gives 6.
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        networkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break;
                                    case 13:
                                        networkType = 5;
                                        break;
                                    case 18:
                                        networkType = 2;
                                        break;
                                    case 20:
                                        // Below API 29 this subtype stays unknown
                                        if (LocaleDefaults.sdkInt >= 29) {
                                            networkType = 9;
                                        }
                                        break;
                                    default:
                                        networkType = 6;
                                        break;
                                }
                            }
                        } else {
                            networkType = 1;
                        }
                    } catch (SecurityException e) {
                        // Without permission the network type stays unknown
                    }
                }
                // Below API 31, or for any code other than 5, the computed code is final and
                // reported at once.
                if (LocaleDefaults.sdkInt < 31 || networkType != 5) {
                    networkStateMonitor2.updateNetworkType(networkType);
                    return;
                }
                // On API 31 and up, a code of 5 is not reported here; a telephony callback built
                // on the monitor is registered instead. If any telephony call throws, 5 is
                // reported unchanged.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                    telephonyManager.getClass();
                    NetworkTelephonyCallback networkTelephonyCallback = new NetworkTelephonyCallback(networkStateMonitor2);
                    // The callback is registered with the monitor's own executor.
                    telephonyManager.registerTelephonyCallback(networkStateMonitor2.executor, networkTelephonyCallback);
                    telephonyManager.unregisterTelephonyCallback(networkTelephonyCallback);
                    return;
                } catch (RuntimeException e) {
                    networkStateMonitor2.updateNetworkType(5);
                    return;
                }
            case 7:
                FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder = (FilmstripMediaInfoItemViewHolder) this.target;
                // The animator reference is cleared only if it is still the one this job was
                // posted for, so a newer animator started meanwhile stays tracked.
                if (filmstripMediaInfoItemViewHolder.seekBarAnimator == ((ViewPropertyAnimator) this.payload)) {
                    filmstripMediaInfoItemViewHolder.seekBarAnimator = null;
                }
                // The seek bar is disabled and the details closed whichever animator finished.
                View view = filmstripMediaInfoItemViewHolder.seekBar;
                if (view != null) {
                    view.setEnabled(false);
                }
                filmstripMediaInfoItemViewHolder.setDetailsOpened(false);
                return;
            case 8:
                MotionEvent motionEvent = (MotionEvent) this.payload;
                Preconditions.checkNotNull(motionEvent);
                MediaView mediaView = (MediaView) this.target;
                // Double taps are ignored while input is off or the media size is unknown. The
                // event is recycled on every path out of this case, so nothing may keep it after
                // run().
                if (!mediaView.userInputEnabled || mediaView.mediaDimensionUnavailable) {
                    motionEvent.recycle();
                    return;
                }
                if (mediaView.mediaPresenter == null) {
                    Log.println(5, TaskUtils.galleryTag("MediaView"), "onDoubleTap, no media presenter");
                } else {
                    if (LogConfig.debugEnabled) {
                        // The tap coordinates are logged only when debug logging is on, each with
                        // one decimal place.
                        Log.println(2, TaskUtils.galleryTag("MediaView"), "onDoubleTap, x: " + String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(motionEvent.getX())}, 1)) + ", y: " + String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(motionEvent.getY())}, 1)));
                    }
                    MediaViewMode mediaViewMode = mediaView.viewMode;
                    // In MANUAL mode (zoomed), a double tap returns to FIT_INNER.
                    if (mediaViewMode == MediaViewMode.MANUAL) {
                        mediaView.changeViewMode(MediaViewMode.FIT_INNER, true);
                    } else {
                        // Pending display updates are cancelled first, so they cannot overwrite
                        // the zoom computed below.
                        mediaView.cancelPendingDisplayUpdates();
                        int mediaWidth = mediaView.mediaWidth;
                        Rect rect = mediaView.viewportBounds;
                        MutableRef mutableRef = mediaView.displayScalingHolder;
                        // The zoom factor doubles only when the media fits the viewport with 10 of
                        // slack on each axis, capped at maxScaling; otherwise it resets to 1.
                        // Example: media 800x600 in a 1080x1920 viewport with factor 1.5 and
                        // maxScaling 4 gives 3.0, while media 2000x1500 gives 1.0.
                        mutableRef.value = mediaWidth <= rect.width() + 10 && mediaView.mediaHeight <= rect.height() + 10
                                ? Math.min(mediaView.maxScaling, ((Number) mutableRef.value).floatValue() * 2) : 1.0f;
                        // Target bounds start from the current display bounds and are recomputed
                        // for MANUAL mode around the tap point with the new factor. The mode then
                        // switches without its own animation, and the bounds animate to the
                        // target.
                        Rect targetBounds = new Rect(mediaView.mediaDisplayBounds);
                        float[] focusPoint = {motionEvent.getX(), motionEvent.getY()};
                        MediaViewMode manualMode = MediaViewMode.MANUAL;
                        mediaView.calculateMediaDisplayBounds(manualMode, targetBounds, mediaView.mediaFocusRatio, mediaView.displayScalingHolder, focusPoint);
                        mediaView.changeViewMode(manualMode, false);
                        mediaView.animateMediaDisplayBounds(targetBounds);
                    }
                }
                motionEvent.recycle();
                return;
            case 9:
                HashMap map = PhotoView.savedDrawables;
                ExtendedMediaInfo extendedMediaInfo = (ExtendedMediaInfo) this.target;
                // Removing from the shared static map both looks up and drops the entry. A null
                // result means the drawable was already taken or dropped, so nothing is closed.
                PhotoDrawable photoDrawable = (PhotoDrawable) map.remove(extendedMediaInfo);
                if (photoDrawable != null) {
                    // A drawable still present at this point is logged as a warning with the
                    // view's instance id and then closed.
                    Log.println(5, TaskUtils.galleryTag("PhotoView"), "updatePhotoDrawable, [" + ((PhotoView) this.payload).instanceId + "] drop saved photo drawable of photo " + extendedMediaInfo.getKey() + " because of timeout");
                    photoDrawable.close();
                    return;
                }
                return;
            case 10:
                VideoView videoView = (VideoView) this.target;
                // Acts only if the view still uses the player this job was posted for; a player
                // swapped meanwhile turns the job into a no-op.
                if (videoView.player == ((VideoPlayer) this.payload)) {
                    videoView.onAudioReady();
                    return;
                }
                return;
            case 11:
                VideoView videoView2 = (VideoView) this.target;
                // Acts only while the view is still preparing the same media this job was posted
                // for.
                if (videoView2.videoState == VideoState.PREPARING && Preconditions.isEqual(videoView2.playerVideoInfo, (MediaInfo2) this.payload)) {
                    VideoPlayer videoPlayer = videoView2.player;
                    // If the player is already playing, the output view is created and the state
                    // goes straight to PLAYING. preparePending is cleared so the block below does
                    // not call playVideo again.
                    if (videoPlayer != null && videoPlayer.isPlaying2()) {
                        Log.println(5, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, continue playing video");
                        videoView2.preparePending = false;
                        videoView2.createVideoOutputView();
                        videoView2.changeVideoState(VideoState.PLAYING);
                    } else {
                        long initialPosition = videoView2.initialPosition;
                        // A saved start position counts only if it lies at least 500 before the
                        // end of a known duration. With a duration of 10000, a position of 3000
                        // gives PAUSED, while 9600 or 0 gives STOPPED.
                        if (initialPosition > 0 && videoView2.getVideoDuration() > 0 && initialPosition <= videoView2.getVideoDuration() - 500) {
                            videoView2.changeVideoState(VideoState.PAUSED);
                        } else {
                            videoView2.changeVideoState(VideoState.STOPPED);
                        }
                    }
                    // A play request made during preparation is honoured here, after the state is
                    // set, using the stored playWhenReady flag.
                    if (videoView2.preparePending) {
                        Log.println(5, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, play video immediately");
                        videoView2.preparePending = false;
                        videoView2.playVideo(videoView2.playWhenReady);
                        return;
                    }
                    return;
                }
                return;
            case 12:
                VideoView videoView3 = (VideoView) this.target;
                MediaInfo2 mediaInfo2 = videoView3.videoInfo;
                if (mediaInfo2 != null) {
                    Log.println(3, TaskUtils.galleryTag("VideoView"), String.valueOf(StringFormatter.concat("updateThumbnail, start decoding thumbnail of video ", mediaInfo2.getKey())));
                    // The cancellation source is created once and reused, so a later cancel
                    // reaches every decode started with it.
                    if (videoView3.snapshotTask == null) {
                        videoView3.snapshotTask = new CancellationSource();
                    }
                    long defaultId = MediaKeyIds.defaultId;
                    // Decoding runs against the media set state passed as payload, and the result
                    // goes to a ThumbnailDecodeCallback for this view and media info.
                    MediaFocusChecker.getThumbnailAsync((MediaSetState) this.payload, mediaInfo2, ThumbnailSize.SCREEN_INNER, videoView3.snapshotTask, defaultId, 4).addCallback(new ThumbnailDecodeCallback(videoView3, mediaInfo2, 0));
                    return;
                }
                return;
            case 13:
            case 23:
            case 25:
                // Copies of library internals with no public counterpart and no caller (see
                // PlayerInternalTask, which keeps their text out of the build).
                throw new UnsupportedOperationException("Kind " + this.caseId + " is handled inside the library.");
            case 14:
                PlayerMessage playerMessage = (PlayerMessage) this.payload;
                ((Sender) this.target).getClass();
                try {
                    // The empty synchronized block waits for any thread holding the message's lock
                    // before the cancel check.
                    synchronized (playerMessage) {
                    }
                    // A cancelled message returns without being marked processed.
                    if (playerMessage.isCanceled()) {
                        return;
                    }
                    try {
                        playerMessage.getTarget().handleMessage(playerMessage.getType(), playerMessage.getPayload());
                        return;
                    } finally {
                        // The message is marked processed whether or not its target's handler
                        // throws.
                        playerMessage.markAsProcessed(true);
                    }
                } catch (PlaybackException e) {
                    Logger2.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            case 15:
                ((PlaybackSession) this.target).reportTrackChangeEvent((TrackChangeEvent) this.payload);
                return;
            case 16:
                ((PlaybackSession) this.target).reportNetworkEvent((NetworkEvent) this.payload);
                return;
            case 17:
                ((PlaybackSession) this.target).reportPlaybackErrorEvent((PlaybackErrorEvent) this.payload);
                return;
            case 18:
                ((PlaybackSession) this.target).reportPlaybackMetrics((PlaybackMetrics) this.payload);
                return;
            case 19:
                ((PlaybackSession) this.target).reportPlaybackStateEvent((PlaybackStateEvent) this.payload);
                return;
            case 20:
                AudioRendererEventListener eventHandler = (AudioRendererEventListener) this.target;
                eventHandler.getClass();
                Format playbackMetadata = (Format) this.payload;
                // The player's listener stores the format before the analytics event, so
                // listeners see the new value. The decoder evaluation is not kept.
                eventHandler.onAudioInputFormatChanged(playbackMetadata, null);
                return;
            case 21:
                AudioRendererEventListener eventHandler2 = (AudioRendererEventListener) this.target;
                DecoderCounters playerReleaseLock = (DecoderCounters) this.payload;
                eventHandler2.getClass();
                // The empty synchronized block waits for any thread holding the counters' lock
                // before the listener receives them.
                synchronized (playerReleaseLock) {
                }
                // The player's listener sends the event first and clears the audio format after,
                // so the event is still reported while the format is set.
                eventHandler2.onAudioDisabled(playerReleaseLock);
                return;
            case 22:
                AudioSink.AudioTrackConfig playerEvent = (AudioSink.AudioTrackConfig) this.payload;
                AudioSink.Listener eventHandler3 = (AudioSink.Listener) this.target;
                // The renderer's event dispatcher posts the event to its handler; with no handler,
                // the event is dropped.
                eventHandler3.onAudioTrackReleased(playerEvent);
                return;
            case 24:
                ((ResultDispatcher) this.target).dispatch(this.payload);
                return;
            case 26:
                ViewHolderRef viewHolderRef = (ViewHolderRef) this.target;
                ((ViewBinding) viewHolderRef.view).listener.getClass();
                return;
            case 27:
                VideoRendererEventListener eventHandler4 = (VideoRendererEventListener) this.target;
                eventHandler4.getClass();
                VideoSize videoSize = (VideoSize) this.payload;
                // The player's listener stores the size before the event is queued, so listeners
                // read the new size.
                eventHandler4.onVideoSizeChanged(videoSize);
                return;
            default:
                // Same lock wait as case 21, then the video counterpart of its event.
                VideoRendererEventListener eventHandler5 = (VideoRendererEventListener) this.target;
                DecoderCounters playerReleaseLock2 = (DecoderCounters) this.payload;
                eventHandler5.getClass();
                synchronized (playerReleaseLock2) {
                }
                eventHandler5.onVideoDisabled(playerReleaseLock2);
                return;
        }
    }
}

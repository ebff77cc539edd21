/*
 * Wraps one video player backend, either an ExoPlayer or a platform MediaPlayer chosen by the
 * constructor, behind one set of methods that each branch on the backend's runtime type. Callers
 * set a data source, attach an output, call prepare, then start, seek or stop, and finally close.
 * A shared state field moves from NONE to PREPARING in prepare and back to NONE in stop2, and
 * getDuration2 reads PREPARED for the MediaPlayer path. Seeks on ExoPlayer are serialized: while
 * one is in flight, newer targets are queued in pendingSeekPosition, and a ScheduledRunnable
 * posted to the application handler handles follow-up work. A static counter tracks live
 * instances, and MediaPlayer release is handed to a lazily built shared executor.
 */
package app.media2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import com.google.common.collect.ImmutableList;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.VideoViewCallback;
import app.gallery.ui.VideoViewListener;
import app.lazy.LazyPreferences;
import app.task.ScheduledRunnable;
import app.util.AppInstanceHelper;
import com.taltato.gallery.GalleryApplication;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.SeekParameters;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoPlayer implements Closeable {

    /** get duration of the video */
    public final long getDuration2() {
        // Reads the field once into a local so every branch tests and casts the same reference.
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            // The sentinel -9223372036854775807 (C.TIME_UNSET) from getDuration() is replaced by
            // fallbackDuration.
            if (((ExoPlayer) ((ExoPlayer) obj)).getDuration() == -9223372036854775807L) {
                return this.fallbackDuration;
            }
            return ((ExoPlayer) ((ExoPlayer) obj)).getDuration();
        } else if (obj instanceof MediaPlayer) {
            // A MediaPlayer duration is read only in PREPARED; in NONE or PREPARING
            // fallbackDuration is returned instead, which is 0 unless set from outside.
            return this.state != PlayerState.PREPARED ? this.fallbackDuration : ((MediaPlayer) obj).getDuration();
        } else {
            // The constructor only stores a ExoPlayer or a MediaPlayer, so this branch is not reached.
            return 0;
        }
    }

    /** check if the video is playing */
    public final boolean isPlaying2() {
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj);
            // Playing requires state 3 (ready) together with playWhenReady; for example, ready but
            // paused returns false, and buffering with playWhenReady set also returns false.
            if (exoPlayer.getPlaybackState() == 3 && exoPlayer.getPlayWhenReady()) {
                // A nonzero suppression reason, such as a transient audio focus loss, means
                // playback is requested but held back, so it counts as not playing.
                if (exoPlayer.getPlaybackSuppressionReason() == 0) {
                    return true;
                }
            }
        } else if (obj instanceof MediaPlayer) {
            return ((MediaPlayer) obj).isPlaying();
        }
        return false;
    }

    public final long getPosition() {
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            // pendingSeekPosition of -1 means no queued seek. While one is queued and the player
            // is buffering (state 2), the queued target is reported so the position does not jump back.
            if (this.pendingSeekPosition >= 0) {
                ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj);
                if (exoPlayer.getPlaybackState() == 2) {
                    return this.pendingSeekPosition;
                }
            }
            // When paused and the last seek target equals the duration, that target is returned
            // instead of getCurrentPosition; for example, after seekTo(10000) on a 10000 ms video,
            // the position reads 10000 until start2 resets seekTargetPosition to -1.
            ExoPlayer exoPlayer2 = (ExoPlayer) ((ExoPlayer) obj);
            if (!exoPlayer2.getPlayWhenReady()) {
                if (exoPlayer2.getDuration() == this.seekTargetPosition) {
                    return this.seekTargetPosition;
                }
            }
            return exoPlayer2.getCurrentPosition();
        } else if (obj instanceof MediaPlayer) {
            return ((MediaPlayer) obj).getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Prepare the player asynchronously if it is not prepared yet.
     *
     * @return the state before this call
     */
    public final PlayerState prepare() {
        // Preparation starts only from NONE, and that case returns NONE; any other return is the
        // unchanged current state, so a caller can tell whether this call began preparing.
        PlayerState previousState = this.state;
        PlayerState none = PlayerState.NONE;
        if (previousState == none) {
            Log.d(TaskUtils.galleryTag("VideoPlayer"), "prepare");
            Object obj = this.player;
            if (obj instanceof ExoPlayer) {
                ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj);
                // The ExoPlayer player is prepared only when it is idle (state 1). The state still
                // becomes PREPARING even if that check fails or no player exists.
                if (exoPlayer.getPlaybackState() == 1) {
                    exoPlayer.prepare();
                }
            } else if (obj instanceof MediaPlayer) {
                ((MediaPlayer) obj).prepareAsync();
            } else {
                Log.e(TaskUtils.galleryTag("VideoPlayer"), "prepare, no media player");
            }
            // Preparation completes asynchronously; moving beyond PREPARING is left to the backend
            // callbacks.
            this.state = PlayerState.PREPARING;
            return none;
        }
        return previousState;
    }

    /**
     * Release the player. The player cannot be started
     * again after it's released.
     */
    @Override
    public final void close() {
        // The released flag makes close idempotent, so a second call cannot decrement
        // instanceCount again and the counter stays matched to the constructor's single increment.
        if (this.released) {
            return;
        }

        // Counts of 10 or more are logged as warnings in every build; lower counts are logged only
        // in debuggable builds.
        int max2 = instanceCount.decrementAndGet();
        if (max2 < 10) {
            if (LogConfig.debuggable) {
                Log.v(TaskUtils.galleryTag("VideoPlayer"), "close, instance count: " + max2);
            }
        } else {
            Log.w(TaskUtils.galleryTag("VideoPlayer"), "close, instance count: " + max2);
        }
        this.released = true;
        // Listeners are detached before stop2 and release, so those steps deliver no callbacks
        // back into this object.
        Object obj2 = this.player;
        if (obj2 instanceof ExoPlayer) {
            VideoPlayerListener playerListener = this.playerListener;
            if (playerListener != null) {
                ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj2);
                exoPlayer.removeListener(playerListener);
            }
        } else if (obj2 instanceof MediaPlayer) {
            MediaPlayer obj3 = (MediaPlayer) obj2;
            obj3.setOnCompletionListener(null);
            obj3.setOnErrorListener(null);
            obj3.setOnInfoListener(null);
            obj3.setOnPreparedListener(null);
            obj3.setOnSeekCompleteListener(null);
        }

        // stop2 also clears the rendered flag and resets state to NONE before the backend is
        // released.
        stop2();

        // ExoPlayer
        Object obj5 = player;
        // All three output kinds are cleared because setSurface2 may have attached any one of
        // them.
        if (obj5 instanceof ExoPlayer) {
            ((ExoPlayer) ((ExoPlayer) obj5)).setVideoSurface((Surface) null);
            ((ExoPlayer) ((ExoPlayer) player)).setVideoSurfaceView((SurfaceView) null);
            ((ExoPlayer) ((ExoPlayer) player)).setVideoTextureView((TextureView) null);

            // release of the ExoPlayer instance
            ExoPlayer exoPlayer6 = (ExoPlayer) ((ExoPlayer) player);
            // Logs a release line with the player's identity hash in hexadecimal, the device debug
            // info and the registered library modules, reading the modules under the
            // MediaLibraryInfo class lock.
            StringBuilder append = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(exoPlayer6))).append(" [AndroidXMedia3/1.4.1] [")
                    .append(androidx.media3.common.util.Util.DEVICE_DEBUG_INFO).append("] [");
            String registeredModules;
            synchronized (androidx.media3.common.MediaLibraryInfo.class) {
                registeredModules = androidx.media3.common.MediaLibraryInfo.registeredModules();
            }
            androidx.media3.common.util.Log.i("ExoPlayerImpl", append.append(registeredModules).append("]").toString());
            // Stops playback and releases the renderers and the internal playback thread.
            // Dropping every queued callback and message on this handler keeps them from running
            // after release.
            exoPlayer6.release();
            // Returning here keeps the MediaPlayer release path below from running for an
            // ExoPlayer.
            return;
        }

        // MediaPlayer
        obj5 = player;
        boolean isMediaPlayer = obj5 instanceof MediaPlayer;
        if (isMediaPlayer) {
            // MediaPlayer release runs on the shared executor rather than the calling thread. The
            // task class is built here with argument 1, while the constructor builds it with
            // argument 0 as the seek runner's action.
            ExecutorService service = (ExecutorService) sharedExecutor.get();
            Runnable task = new VideoPlayerReleaseTask(this, 1);
            service.submit(task);
        }
    }

    /**
     * Set data source.
     *
     * @param uri the data source
     */
    public final void setDataSource2(Uri uri) throws IOException {
        // An equal URI, including null twice, is a no-op, so the backend is not given the same
        // source again.
        if (Objects.equals(this.mediaUri, uri)) {
            return;
        }
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            ExoPlayer exoPlayer = (ExoPlayer) obj;
            androidx.media3.common.MediaItem.ClippingConfiguration.Builder clippingBuilder = new androidx.media3.common.MediaItem.ClippingConfiguration.Builder();
            List emptyList = Collections.EMPTY_LIST;
            ImmutableList emptyItems = ImmutableList.of();
            androidx.media3.common.MediaItem.LiveConfiguration.Builder liveBuilder = new androidx.media3.common.MediaItem.LiveConfiguration.Builder();
            androidx.media3.common.MediaItem.RequestMetadata requestMetadata = androidx.media3.common.MediaItem.RequestMetadata.EMPTY;
            // The media item carries only the URI; every other part is an empty default: no stream
            // keys or subtitles, an empty media ID, empty metadata and request metadata, and
            // default clipping and live settings.
            MediaItem.Builder localConfiguration = new MediaItem.Builder().setUri(uri).setStreamKeys(emptyList).setSubtitleConfigurations(emptyItems);
            androidx.media3.common.MediaItem mediaItem = localConfiguration.setMediaId("").setClippingConfiguration(clippingBuilder.build())
                    .setLiveConfiguration(liveBuilder.build()).setMediaMetadata(androidx.media3.common.MediaMetadata.EMPTY).setRequestMetadata(requestMetadata).build();
            ImmutableList mediaItems = ImmutableList.of(mediaItem);
            ExoPlayer exoPlayer2 = (ExoPlayer) exoPlayer;
            // A new factory is created on each call, and it chooses the source type from each
            // item's URI.
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(context);
            ArrayList mediaSources = new ArrayList<>();
            // The list holds exactly one item, so exactly one media source is built.
            for (int i = 0; i < mediaItems.size(); i++) {
                androidx.media3.common.MediaItem item = (androidx.media3.common.MediaItem) mediaItems.get(i);
                mediaSources.add(mediaSourceFactory.createMediaSource(item));
            }
            // The sources replace the playlist; the player starts from the default position.
            exoPlayer2.setMediaSources(mediaSources);

        } else if (obj instanceof MediaPlayer) {
            MediaPlayer mediaPlayer2 = (MediaPlayer) obj;
            // An IOException from the platform call propagates to the caller before mediaUri is
            // updated, so the previous URI stays recorded.
            mediaPlayer2.setDataSource(context, uri);
        }
        // Recorded only after the backend accepted the source, so the equality check above
        // compares against the last successful source.
        this.mediaUri = uri;
    }

    public VideoViewCallback onPrepared;

    public VideoViewListener onInfo;

    public VideoViewListener onError;

    public VideoViewCallback onCompletion;

    public VideoViewCallback onSeekComplete;

    public VideoViewCallback onFirstFrame;

    public VideoViewCallback onTracksChanged;

    public VideoViewCallback onPlaybackStateChanged;

    /**
     * Invoked with this player by setVideoRendered, only when the rendered flag turns from false
     * to true.
     */
    public VideoViewCallback onVideoRenderedListener;

    /** Told once, when the player first knows the video's audio format. */
    public VideoViewCallback onAudioReady;

    /** Told once, with the duration, when the player first knows it. */
    public VideoViewListener onDurationReady;

    /** Told the video's size whenever it changes. */
    public VideoViewListener onVideoSizeChanged;

    /** Told whenever the player stops loading. */
    public VideoViewCallback onLoadingFinished;

    public boolean audioReady;

    public boolean durationReady;

    /**
     * Set surface for rendering. The surface can be a {@link SurfaceView}, a {@link TextureView}
     * or a {@link Surface}; {@code null} detaches the current one.
     */
    public final void setSurface2(Object surface) {
        // The hasSurface flag records whether an output is attached, and seekTo reads it to decide
        // whether to wait for a rendered frame; for ExoPlayer, an object of any other type is
        // ignored.
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            if (surface instanceof SurfaceView) {
                ExoPlayer exoPlayer2 = (ExoPlayer) ((ExoPlayer) obj);
                exoPlayer2.setVideoSurfaceView((SurfaceView) surface);
                this.hasSurface = true;
                return;
            } else if (surface instanceof TextureView) {
                ExoPlayer exoPlayer2 = (ExoPlayer) ((ExoPlayer) obj);
                exoPlayer2.setVideoTextureView((TextureView) surface);
                this.hasSurface = true;
                return;
            } else if (surface instanceof Surface) {
                ExoPlayer exoPlayer2 = (ExoPlayer) ((ExoPlayer) obj);
                exoPlayer2.setVideoSurface((Surface) surface);
                this.hasSurface = true;
                return;
            } else if (surface == null) {
                ((ExoPlayer) ((ExoPlayer) obj)).setVideoSurfaceView((SurfaceView) null);
                ((ExoPlayer) ((ExoPlayer) obj)).setVideoSurface((Surface) null);
                ((ExoPlayer) ((ExoPlayer) obj)).setVideoTextureView((TextureView) null);
                // Detaching clears the rendered flag so that seekTo does not treat a frame from
                // the old output as shown.
                setVideoRendered(false);
                this.hasSurface = false;
                return;
            }
        } else if (obj instanceof MediaPlayer) {
            // MediaPlayer accepts only a Surface; a SurfaceView, a TextureView or null falls to
            // the else branch, which marks no surface without calling setSurface on the player.
            if (surface instanceof Surface) {
                ((MediaPlayer) obj).setSurface((Surface) surface);
                this.hasSurface = true;
                return;
            } else {
                setVideoRendered(false);
                this.hasSurface = false;
            }
        }
    }

    /**
     * Start the playback.
     */
    public final void start2() {
        Log.d(TaskUtils.galleryTag("VideoPlayer"), "start");
        // Clearing seekTargetPosition ends the end-of-video position hold in getPosition once
        // playback resumes.
        this.seekTargetPosition = -1;
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj);
            // ExoPlayer begins playing only once it is ready, so this may be called before
            // preparation finishes.
            exoPlayer.setPlayWhenReady(true);
        } else if (obj instanceof MediaPlayer) {
            ((MediaPlayer) obj).start();
        }
    }

    /**
     * Stop the player.
     */
    public final void stop2() {
        Log.d(TaskUtils.galleryTag("VideoPlayer"), "stop");
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj);
            exoPlayer.stop();
        } else if (obj instanceof MediaPlayer) {
            // MediaPlayer.stop throws IllegalStateException in states such as idle; it is caught
            // and logged so that close can continue its release steps.
            try {
                ((MediaPlayer) obj).stop();
            } catch (IllegalStateException e) {
                Log.w(TaskUtils.galleryTag("VideoPlayer"), "stop, player not in a stoppable state", e);
            }
        }
        // The rendered flag is cleared and state returns to NONE, so a later prepare call prepares
        // again.
        setVideoRendered(false);
        this.state = PlayerState.NONE;
    }

    public final void setVideoRendered(boolean isVideoRendered) {
        // Only changes do anything: the callback runs on a false-to-true change, a repeated true
        // is ignored, and a change to false only stores the flag.
        if (this.isVideoRendered != isVideoRendered) {
            this.isVideoRendered = isVideoRendered;
            if (isVideoRendered) {
                Log.w(TaskUtils.galleryTag("VideoPlayer"), "setIsVideoRendered, video rendered");
                VideoViewCallback videoViewCallback = this.onVideoRenderedListener;
                if (videoViewCallback != null) {
                    videoViewCallback.invoke(this);
                }
            }
        }
    }

    /**
     * Seek to the specified position in milliseconds. While a seek is in progress the new
     * position is kept and applied later.
     */
    public final void seekTo(long positionMs, SeekMode seekMode) {
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            // Only the first two SeekMode ordinals are mapped. Ordinal 0 uses SeekParameters.EXACT, which
            // matches the constructor default, and ordinal 1 uses SeekParameters.CLOSEST_SYNC; any further
            // constant throws.
            int SEEK_MODE = seekMode.ordinal();
            SeekParameters seekParam;
            switch (SEEK_MODE) {
                case 0:
                    seekParam = SeekParameters.EXACT;
                    break;
                case 1:
                    seekParam = SeekParameters.CLOSEST_SYNC;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // While a seek is in flight, the newest request replaces any pending one; for example,
            // calls to 1000 then 2000 leave pendingSeekPosition at 2000 with its parameters, and
            // any scheduled seekRunner run is cancelled.
            if (this.isSeeking) {
                if (LogConfig.debuggable) {
                    Log.v(TaskUtils.galleryTag("VideoPlayer"), "seekTo, seek to " + positionMs + " later");
                }
                this.pendingSeekPosition = positionMs;
                this.seekParameters = seekParam;
                this.seekRunner.cancel();
            } else {
                ExoPlayer exoPlayer = (ExoPlayer) obj;
                ExoPlayer exo2 = (ExoPlayer) exoPlayer;
                // Already at the target, so no seek is issued. seekRunner is scheduled at once
                // when there is no surface, a frame is already shown, or the target equals the duration.
                // Otherwise the frame is awaited first.
                if (exo2.getCurrentPosition() == positionMs) {
                    if (LogConfig.debuggable) {
                        Log.v(TaskUtils.galleryTag("VideoPlayer"), "seekTo, already sought to " + positionMs);
                    }
                    // For example, with a SurfaceView attached, no frame yet and a 60000 ms video,
                    // a request for the current position 5000 waits; a request for 60000 schedules
                    // seekRunner at once.
                    if (!this.hasSurface || this.isVideoRendered || positionMs == exo2.getDuration()) {
                        this.seekRunner.schedule(0L);
                        return;
                    }
                    if (LogConfig.debuggable) {
                        Log.v(TaskUtils.galleryTag("VideoPlayer"), "seekTo, wait for rendering video frame");
                    }
                    // No seek is issued and seekRunner is not scheduled on this path; only the
                    // flag records that a frame is awaited.
                    this.seekWaitingForFrame = true;
                } else {
                    if (LogConfig.debuggable) {
                        String msg2 = "seekTo, start seeking from " + exo2.getCurrentPosition() + " to " + positionMs;
                        Log.v(TaskUtils.galleryTag("VideoPlayer"), msg2);
                    }
                    // Marking the seek in flight makes later calls queue. seekWaitingForFrame
                    // follows hasSurface because without an output no frame can be rendered. The
                    // target is kept for getPosition.
                    this.isSeeking = true;
                    this.seekWaitingForFrame = this.hasSurface;
                    this.seekRunner.cancel();
                    this.seekTargetPosition = positionMs;
                    // The parameters are set before seekTo because the player applies its current
                    // seek parameters to each seek.
                    exo2.setSeekParameters(seekParam);
                    exoPlayer.seekTo(positionMs);
                }
            }
        } else if (obj instanceof MediaPlayer) {
            int seekOption;
            int SEEK_MODE_2 = seekMode.ordinal();
            switch (SEEK_MODE_2) {
                case 0:
                    // These are MediaPlayer SEEK_CLOSEST (3) for ordinal 0 and SEEK_CLOSEST_SYNC
                    // (2) for ordinal 1, matching the ExoPlayer mapping. This path seeks at once
                    // with no pending-seek tracking.
                    seekOption = 3;
                    break;
                case 1:
                    seekOption = 2;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            ((MediaPlayer) obj).seekTo(positionMs, seekOption);
        }
    }

    public boolean playWhenReady;

    public boolean prepareRequested;

    public final Context context;

    /**
     * The last URI accepted by setDataSource2; repeated calls with an equal URI are skipped.
     */
    public Uri mediaUri;

    /**
     * Set only for the ExoPlayer backend; close removes it from the player.
     */
    public VideoPlayerListener playerListener;

    /**
     * Holds the parameters for a queued seek, written together with pendingSeekPosition; it starts
     * as DEFAULT.
     */
    public SeekParameters seekParameters;

    /**
     * True while a seek waits for a rendered frame; seekTo sets it from hasSurface or on a
     * repeated target.
     */
    public boolean seekWaitingForFrame;

    /**
     * Queued seek target in milliseconds, with -1 meaning none; getPosition reports it while
     * buffering.
     */
    public long pendingSeekPosition;

    /**
     * True from issuing an ExoPlayer seek until it is cleared outside seekTo; while true, seekTo
     * only queues.
     */
    public boolean isSeeking;

    /**
     * NONE after construction and stop2, and PREPARING after prepare; getDuration2 also checks it
     * for PREPARED.
     */
    public PlayerState state;

    /**
     * Whether a video frame has been shown on the current output; changed only through
     * setVideoRendered.
     */
    public boolean isVideoRendered;

    /**
     * Duration returned while the backend's real duration is unknown; the Java default is 0.
     */
    public long fallbackDuration;

    /**
     * Set once by close; guards against a second release.
     */
    public boolean released;

    /**
     * Last issued seek target in milliseconds, or -1; set by seekTo and reset by start2.
     */
    public long seekTargetPosition;

    /**
     * Runs its task on the application handler; seekTo schedules it with zero delay or cancels it.
     */
    public final ScheduledRunnable seekRunner;

    /**
     * True while setSurface2 has attached an output; seekTo reads it.
     */
    public boolean hasSurface;

    /**
     * Either an ExoPlayer or a MediaPlayer, fixed at construction; each method dispatches on it
     * with instanceof.
     */
    public final Object player;

    /** Lazily created executor used to release {@link MediaPlayer} instances. */
    public static final LazyPreferences sharedExecutor;

    /**
     * Count of live players across all instances: incremented in each constructor and decremented
     * once per close.
     */
    public static final AtomicInteger instanceCount = new AtomicInteger(0);

    static {
        LazyInitSupplier executorInitializer = new LazyInitSupplier(6);
        sharedExecutor = new LazyPreferences(executorInitializer);
    }

    /**
     * Backend ordinal 0 builds an ExoPlayer with one listener, and ordinal 1 builds a MediaPlayer
     * with five callbacks; any other ordinal throws before the instance is counted.
     */
    public VideoPlayer(Context context, PlayerBackend playerType) {
        super();
        Object obj;

        this.context = context;
        GalleryApplication application = AppInstanceHelper.getApplication();
        VideoPlayerReleaseTask seekTask = new VideoPlayerReleaseTask(this, 0);
        Handler handler = application.handler;
        // Follow-up seek work is posted to the application's handler, so it runs on that handler's
        // thread.
        this.seekRunner = new ScheduledRunnable(handler, seekTask);
        // Both seek positions start at -1, meaning no seek is issued or queued.
        this.seekTargetPosition = -1;
        this.pendingSeekPosition = -1;
        this.seekParameters = SeekParameters.DEFAULT;
        int SEEK_MODE_3 = playerType.ordinal();
        switch (SEEK_MODE_3) {
            case 0:
                androidx.media3.exoplayer.ExoPlayer.Builder builder = new androidx.media3.exoplayer.ExoPlayer.Builder(context);
                ExoPlayer exoPlayer = builder.build();
                obj = exoPlayer;
                VideoPlayerListener videoPlayerListener = new VideoPlayerListener(this, exoPlayer);
                this.playerListener = videoPlayerListener;
                exoPlayer.addListener(videoPlayerListener);
                break;
            case 1:
                MediaPlayer mediaPlayer = new MediaPlayer();
                obj = mediaPlayer;
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
                mediaPlayer.setOnInfoListener(new MediaPlayerInfoListener(this));
                mediaPlayer.setOnPreparedListener(new PreparedListener(this));
                mediaPlayer.setOnSeekCompleteListener(new SeekListener(this));
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // The backend is assigned once here and never replaced, so close and release act on this
        // same object.
        this.player = obj;
        this.state = PlayerState.NONE;
        // Counted only after a backend is built, so a constructor that throws never increments the
        // counter.
        int max2 = instanceCount.incrementAndGet();
        if (max2 < 10) {
            if (LogConfig.debuggable) {
                Log.v(TaskUtils.galleryTag("VideoPlayer"), "init, instance count: " + max2);
            }
        } else {
            Log.w(TaskUtils.galleryTag("VideoPlayer"), "init, instance count: " + max2);
        }
    }

    /** The video's duration, as getDuration2. */
    public final long getDuration() {
        return getDuration2();
    }

    /** Whether the video is playing, as isPlaying2. */
    public final boolean isPlaying() {
        return isPlaying2();
    }

    /** Starts the playback, as start2. */
    public final void play() {
        start2();
    }

    /** Stops the player, as stop2. */
    public final void stop() {
        stop2();
    }

    /** Sets the surface for rendering, as setSurface2. */
    public final void setOutput(Object surface) {
        setSurface2(surface);
    }

}

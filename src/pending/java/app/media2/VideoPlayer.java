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

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.DeferredActionRunnable;
import app.gallery.ui.VideoViewCallback;
import app.gallery.ui.VideoViewListener;
import app.task.ScheduledRunnable;
import app.util.AppInstanceHelper;
import com.taltato.gallery.GalleryApplication;
import androidx.media3.exoplayer.ExoPlayer;
import j0.a0_2;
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
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            // The sentinel -9223372036854775807 (Long.MIN_VALUE + 1) from u() is replaced by
            // fallbackDuration.
            if (((ExoPlayer) ((ExoPlayer) obj)).getDuration() == -9223372036854775807L) {
                return this.fallbackDuration;
            }
            return ((ExoPlayer) ((ExoPlayer) obj)).getDuration();
        } else if (obj instanceof MediaPlayer) {
            // MediaPlayer duration is read only in PREPARED; in every other state fallbackDuration
            // is used.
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
            exoPlayer.N();
            if (exoPlayer.A0.e == 3 && exoPlayer.getPlayWhenReady()) {
                exoPlayer.N();
                if (exoPlayer.A0.n == 0) {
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
            // pendingSeekPosition of -1 means no queued seek. While one is queued and A0.e is 2,
            // the queued target is reported so the position does not jump back.
            if (this.pendingSeekPosition >= 0) {
                ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj);
                exoPlayer.N();
                if (exoPlayer.A0.e == 2) {
                    return this.pendingSeekPosition;
                }
            }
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
        // Only a player in NONE is prepared. Any other state is returned unchanged, so repeated
        // calls are no-ops until stop2 resets the state.
        PlayerState previousState = this.state;
        PlayerState none = PlayerState.NONE;
        if (previousState == none) {
            Log.d(TaskUtils.galleryTag("VideoPlayer"), "prepare");
            Object obj = this.player;
            if (obj instanceof ExoPlayer) {
                ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj);
                exoPlayer.N();
                a0_2 currentInfo = exoPlayer.A0;
                // The ExoPlayer player is prepared only when A0.e is 1. The state still becomes
                // PREPARING even if that check fails or no player exists.
                if (currentInfo.e == 1) {
                    a0_2 clearedInfo = currentInfo.f(null);
                    a0_2 playbackInfo = ExoPlayer.y(clearedInfo, clearedInfo.a.p() ? 4 : 2);
                    exoPlayer.c0_3++;
                    f0.t_2 internalHandler = exoPlayer.K.G_2;
                    f0.s_2 message = f0.t_2.b();
                    message.a = internalHandler.a.obtainMessage(29);
                    message.b();
                    exoPlayer.L(playbackInfo, 1, false, 5, -9223372036854775807L, -1);
                }
            } else if (obj instanceof MediaPlayer) {
                ((MediaPlayer) obj).prepareAsync();
            } else {
                Log.e(TaskUtils.galleryTag("VideoPlayer"), "prepare, no media player");
            }
            this.state = PlayerState.PREPARING;
            // The return value is NONE only when this call started preparing.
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
        // The released guard makes close idempotent, so instanceCount is decremented at most once
        // per instance.
        if (this.released) {
            return;
        }

        // The count is lowered here, before the player itself is released, which for MediaPlayer
        // happens later on the executor.
        int max2 = instanceCount.decrementAndGet();
        if (max2 < 10) {
            if (LogConfig.debuggable) {
                Log.v(TaskUtils.galleryTag("VideoPlayer"), "close, instance count: " + max2);
            }
        } else {
            Log.w(TaskUtils.galleryTag("VideoPlayer"), "close, instance count: " + max2);
        }
        this.released = true;
        Object obj2 = this.player;
        // The listeners registered in the constructor are detached before stop2, so nothing this
        // object registered is called back once released is true.
        if (obj2 instanceof ExoPlayer) {
            VideoPlayerListener playerListener = this.playerListener;
            if (playerListener != null) {
                ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj2);
                exoPlayer.N();
                androidx.media3.common.util.ListenerSet listenerSet = exoPlayer.L;
                listenerSet.f();
                CopyOnWriteArraySet holders = listenerSet.d;
                for (f0.k_2 next : (CopyOnWriteArraySet<f0.k_2>) holders) {
                    if (next.a.equals(playerListener)) {
                        androidx.media3.common.util.ListenerSet.IterationFinishedEvent iterationFinishedEvent = listenerSet.c;
                        next.d = true;
                        if (next.c) {
                            next.c = false;
                            androidx.media3.common.FlagSet flags = next.b.b();
                            iterationFinishedEvent.b(next.a, flags);
                        }
                        holders.remove(next);
                    }
                }
            }
        } else if (obj2 instanceof MediaPlayer) {
            MediaPlayer obj3 = (MediaPlayer) obj2;
            obj3.setOnCompletionListener(null);
            obj3.setOnErrorListener(null);
            obj3.setOnInfoListener(null);
            obj3.setOnPreparedListener(null);
            obj3.setOnSeekCompleteListener(null);
        }

        // stop2 also sets state to NONE and clears isVideoRendered.
        stop2();

        // ExoPlayer
        Object obj5 = player;
        // Surfaces are cleared before the release steps so the player holds no view references
        // afterwards.
        if (obj5 instanceof ExoPlayer) {
            ((ExoPlayer) ((ExoPlayer) obj5)).setVideoSurface((Surface) null);
            ((ExoPlayer) ((ExoPlayer) player)).setVideoSurfaceView((SurfaceView) null);
            ((ExoPlayer) ((ExoPlayer) player)).setVideoTextureView((TextureView) null);

            // inlined release of the ExoPlayer instance
            ExoPlayer exoPlayer6 = (ExoPlayer) ((ExoPlayer) player);
            StringBuilder append = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(exoPlayer6))).append(" [AndroidXMedia3/1.6.0] [")
                    .append(androidx.media3.common.util.Util.b).append("] [");
            String registeredModules;
            synchronized (androidx.media3.common.MediaLibraryInfo.class) {
                registeredModules = androidx.media3.common.MediaLibraryInfo.b;
            }
            f0.a_2.o("ExoPlayerImpl", append.append(registeredModules).append("]").toString());
            exoPlayer6.N();
            exoPlayer6.X.c();
            exoPlayer6.Y.c(false);
            exoPlayer6.Z.c(false);

            j0.J_2 internalPlayer = exoPlayer6.K;
            boolean internalReleased;
            synchronized (internalPlayer) {
                if (!internalPlayer.c0_3 && internalPlayer.I.getThread().isAlive()) {
                    internalPlayer.G_2.e(7);
                    internalPlayer.t0(new j0.E_2(0, internalPlayer), internalPlayer.T);
                    internalReleased = internalPlayer.c0_3;
                } else {
                    internalReleased = true;
                }
            }
            if (!internalReleased) {
                exoPlayer6.L.e(10, new C0.d(23));
            }
            exoPlayer6.L.d();
            // Dropping every queued callback and message on this handler keeps them from running
            // after release.
            exoPlayer6.I.a.removeCallbacksAndMessages(null);
            t0.d bandwidthMeter = exoPlayer6.T;
            k0.e_2 analyticsCollector = exoPlayer6.R;
            CopyOnWriteArrayList eventListeners = ((t0.g) bandwidthMeter).c.a;
            for (t0.c_2 listener : (CopyOnWriteArrayList<t0.c_2>) eventListeners) {
                if (listener.b == analyticsCollector) {
                    listener.c = true;
                    eventListeners.remove(listener);
                }
            }
            a0_2 var107 = exoPlayer6.A0;
            if (var107.p) {
                exoPlayer6.A0 = var107.a();
            }
            a0_2 idleInfo = ExoPlayer.y(exoPlayer6.A0, 1);
            exoPlayer6.A0 = idleInfo;
            a0_2 resetInfo = idleInfo.c(idleInfo.b);
            exoPlayer6.A0 = resetInfo;
            resetInfo.q = resetInfo.s;
            exoPlayer6.A0.r = 0L;
            k0.e_2 collector = exoPlayer6.R;
            f0.t_2 collectorHandler = collector.h;
            f0.a_2.h(collectorHandler);
            collectorHandler.c(new DeferredActionRunnable(9, collector));

            exoPlayer6.C();
            Surface uiSurface = exoPlayer6.m0;
            // m0 is released only when set and is nulled so it cannot be released twice.
            if (uiSurface != null) {
                uiSurface.release();
                exoPlayer6.m0 = null;
            }
            return;
        }

        // MediaPlayer
        obj5 = player;
        boolean isMediaPlayer = obj5 instanceof MediaPlayer;
        if (isMediaPlayer) {
            // MediaPlayer release runs on the shared executor, not on the thread calling close.
            ExecutorService service = (ExecutorService) sharedExecutor.a();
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
        // Objects.equals is null-safe, and setting the same Uri again does not reset the player.
        if (Objects.equals(this.mediaUri, uri)) {
            return;
        }
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            ExoPlayer exoPlayer = (ExoPlayer) obj;
            androidx.media3.common.MediaItem.ClippingConfiguration.Builder clippingBuilder = new androidx.media3.common.MediaItem.ClippingConfiguration.Builder();
            List emptyList = Collections.EMPTY_LIST;
            n3.T_2 emptyItems = n3.T_2.D;
            androidx.media3.common.MediaItem.LiveConfiguration.Builder liveBuilder = new androidx.media3.common.MediaItem.LiveConfiguration.Builder();
            androidx.media3.common.MediaItem.RequestMetadata requestMetadata = androidx.media3.common.MediaItem.RequestMetadata.a;
            androidx.media3.common.MediaItem.LocalConfiguration localConfiguration = new androidx.media3.common.MediaItem.LocalConfiguration(uri, null, null, emptyList, emptyItems, -9223372036854775807L);
            androidx.media3.common.MediaItem mediaItem = new androidx.media3.common.MediaItem("", new androidx.media3.common.MediaItem.ClippingProperties(clippingBuilder), localConfiguration,
                    new androidx.media3.common.MediaItem.LiveConfiguration(liveBuilder), androidx.media3.common.MediaMetadata.B, requestMetadata);
            n3.T_2 mediaItems = n3.C_2.p(mediaItem);
            ExoPlayer exoPlayer2 = (ExoPlayer) exoPlayer;
            exoPlayer2.N();
            ArrayList mediaSources = new ArrayList<>();
            for (int i = 0; i < mediaItems.C; i++) {
                androidx.media3.common.MediaItem item = (androidx.media3.common.MediaItem) mediaItems.get(i);
                mediaSources.add(exoPlayer2.Q.d(item));
            }
            exoPlayer2.N();
            exoPlayer2.t(exoPlayer2.A0);
            exoPlayer2.getCurrentPosition();
            exoPlayer2.c0_3++;
            ArrayList list = exoPlayer2.O;
            if (!list.isEmpty()) {
                int size = list.size();
                for (int i2 = size - 1; i2 >= 0; i2--) {
                    list.remove(i2);
                }
                q0.T_2 shuffleOrder = exoPlayer2.g0;
                int[] b = shuffleOrder.b;
                // Every entry of list is removed above, so each shuffle index below size is
                // dropped and each higher one shifts down by size. Example: b = [2, 0, 3, 1] with
                // size 2 gives [0, 1]; negative entries are kept unchanged.
                int[] iArr = new int[b.length - size];
                int i4 = 0;
                for (int i = 0; i < b.length; i++) {
                    int i5 = b[i];
                    if (i5 >= 0 && i5 < size) {
                        i4++;
                    } else {
                        iArr[i - i4] = i5 >= 0 ? i5 - size : i5;
                    }
                }
                // The new Random is seeded from the old one's next value, so the shuffle sequence
                // still follows from the original seed.
                exoPlayer2.g0 = new q0.T_2(iArr, new Random(shuffleOrder.a.nextLong()));
            }
            ArrayList mediaSourceHolders = new ArrayList<>();
            for (int i = 0; i < mediaSources.size(); i++) {
                j0.Z_2 z2 = new j0.Z_2((MediaSource) mediaSources.get(i), exoPlayer2.P);
                mediaSourceHolders.add(z2);
                list.add(i, new j0.C_2(z2.b, z2.a));
            }
            exoPlayer2.g0 = exoPlayer2.g0.a(mediaSourceHolders.size());
            j0.g0_2 g0Var = new j0.g0_2(list, exoPlayer2.g0);
            boolean p = g0Var.p();
            int i7 = g0Var.d;
            if (!p && -1 >= i7) {
                throw new J2.a_2();
            }
            int a2 = g0Var.a(false);
            a0_2 z = exoPlayer2.z(exoPlayer2.A0, g0Var, exoPlayer2.A(g0Var, a2, -9223372036854775807L));
            int i10 = z.e;
            if (a2 != -1 && i10 != 1) {
                if (!g0Var.p() && a2 < i7) {
                    i10 = 2;
                } else {
                    i10 = 4;
                }
            }
            a0_2 z3 = ExoPlayer.y(z, i10);
            long startPositionUs = androidx.media3.common.util.Util.C(-9223372036854775807L);
            q0.T_2 shuffleOrder2 = exoPlayer2.g0;
            exoPlayer2.K.G_2.a(17, new j0.G(mediaSourceHolders, shuffleOrder2, a2, startPositionUs)).b();
            exoPlayer2.L(z3, 0, !exoPlayer2.A0.b.a.equals(z3.b.a) && !exoPlayer2.A0.a.p(), 4, exoPlayer2.r(z3), -1);

        } else if (obj instanceof MediaPlayer) {
            MediaPlayer mediaPlayer2 = (MediaPlayer) obj;
            mediaPlayer2.setDataSource(context, uri);
        }
        // The Uri is recorded only after the player accepted it. If MediaPlayer.setDataSource
        // throws, mediaUri keeps its old value and a retry with the same Uri is not skipped.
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
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            if (surface instanceof SurfaceView) {
                ExoPlayer exoPlayer2 = (ExoPlayer) ((ExoPlayer) obj);
                exoPlayer2.H((SurfaceView) surface);
                this.hasSurface = true;
                return;
            } else if (surface instanceof TextureView) {
                ExoPlayer exoPlayer2 = (ExoPlayer) ((ExoPlayer) obj);
                exoPlayer2.I((TextureView) surface);
                this.hasSurface = true;
                return;
            } else if (surface instanceof Surface) {
                ExoPlayer exoPlayer2 = (ExoPlayer) ((ExoPlayer) obj);
                exoPlayer2.G((Surface) surface);
                this.hasSurface = true;
                return;
            } else if (surface == null) {
                ((ExoPlayer) ((ExoPlayer) obj)).setVideoSurfaceView((SurfaceView) null);
                ((ExoPlayer) ((ExoPlayer) obj)).setVideoSurface((Surface) null);
                ((ExoPlayer) ((ExoPlayer) obj)).setVideoTextureView((TextureView) null);
                // Resetting the flag lets onVideoRenderedListener fire again for the next frame on
                // a new surface.
                setVideoRendered(false);
                this.hasSurface = false;
                return;
            }
        } else if (obj instanceof MediaPlayer) {
            // Only a Surface is attached on this path. Any other value, including null, just
            // resets hasSurface and the rendered flag.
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
        // Clearing the seek target stops getPosition from reporting a stale target once playback
        // resumes.
        this.seekTargetPosition = -1;
        Object obj = this.player;
        if (obj instanceof ExoPlayer) {
            ExoPlayer exoPlayer = (ExoPlayer) ((ExoPlayer) obj);
            exoPlayer.N();
            exoPlayer.K(1, true);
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
            exoPlayer.N();
            exoPlayer.J(null);
            n3.T_2 emptyCues = n3.T_2.D;
            new e0.c_2(emptyCues);
        } else if (obj instanceof MediaPlayer) {
            ((MediaPlayer) obj).stop();
        }
        setVideoRendered(false);
        // Returning to NONE lets the next prepare call start preparation again.
        this.state = PlayerState.NONE;
    }

    public final void setVideoRendered(boolean isVideoRendered) {
        // Only state changes act, and onVideoRenderedListener fires only on the false-to-true
        // change.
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
            // Only the first two SeekMode ordinals are mapped. Ordinal 0 uses SeekParameters.d, which
            // matches the constructor default, and ordinal 1 uses SeekParameters.c; any further constant
            // throws.
            int SEEK_MODE = seekMode.ordinal();
            SeekParameters seekParam;
            switch (SEEK_MODE) {
                case 0:
                    seekParam = SeekParameters.d;
                    break;
                case 1:
                    seekParam = SeekParameters.c;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // While a seek is running, only the latest requested position and parameters are kept;
            // each call overwrites the previous pending one.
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
                // when there is no surface, a frame is already shown, or the target equals u().
                // Otherwise the frame is awaited first.
                if (exo2.getCurrentPosition() == positionMs) {
                    if (LogConfig.debuggable) {
                        Log.v(TaskUtils.galleryTag("VideoPlayer"), "seekTo, already sought to " + positionMs);
                    }
                    if (!this.hasSurface || this.isVideoRendered || positionMs == exo2.getDuration()) {
                        ScheduledRunnable.scheduleDefault(this.seekRunner);
                        return;
                    }
                    if (LogConfig.debuggable) {
                        Log.v(TaskUtils.galleryTag("VideoPlayer"), "seekTo, wait for rendering video frame");
                    }
                    this.seekWaitingForFrame = true;
                } else {
                    if (LogConfig.debuggable) {
                        String msg2 = "seekTo, start seeking from " + exo2.getCurrentPosition() + " to " + positionMs;
                        Log.v(TaskUtils.galleryTag("VideoPlayer"), msg2);
                    }
                    this.isSeeking = true;
                    // A frame is awaited only when a surface is attached, since without one no
                    // frame will ever be rendered.
                    this.seekWaitingForFrame = this.hasSurface;
                    this.seekRunner.cancel();
                    // getPosition reports this value until start2 resets it to -1.
                    this.seekTargetPosition = positionMs;
                    exo2.E(seekParam);
                    ((A1.a_2) exoPlayer).k(positionMs);
                }
            }
        } else if (obj instanceof MediaPlayer) {
            int seekOption;
            int SEEK_MODE_2 = seekMode.ordinal();
            // With MediaPlayer, ordinal 0 maps to SEEK_CLOSEST (3) and ordinal 1 to
            // SEEK_CLOSEST_SYNC (2). This path neither queues nor tracks seeks.
            switch (SEEK_MODE_2) {
                case 0:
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

    public Uri mediaUri;

    public VideoPlayerListener playerListener;

    public SeekParameters seekParameters;

    public boolean seekWaitingForFrame;

    /**
     * -1 means no seek is queued.
     */
    public long pendingSeekPosition;

    public boolean isSeeking;

    public PlayerState state;

    public boolean isVideoRendered;

    public long fallbackDuration;

    public boolean released;

    /**
     * -1 means no seek target is tracked.
     */
    public long seekTargetPosition;

    public final ScheduledRunnable seekRunner;

    public boolean hasSurface;

    public final Object player;

    /** Lazily created executor used to release {@link MediaPlayer} instances. */
    public static final m4.f_2 sharedExecutor;

    /**
     * Counts instances created but not yet closed; at 10 or more, changes are logged as warnings.
     */
    public static final AtomicInteger instanceCount = new AtomicInteger(0);

    static {
        LazyInitializer executorInitializer = new LazyInitializer(6);
        sharedExecutor = new m4.f_2(executorInitializer);
    }

    public VideoPlayer(Context context, PlayerBackend playerType) {
        super();
        Object obj;

        this.context = context;
        GalleryApplication application = AppInstanceHelper.getApplication();
        // The same task class is used with 0 for seeking here and with 1 for release in close.
        VideoPlayerReleaseTask seekTask = new VideoPlayerReleaseTask(this, 0);
        Handler handler = application.handler;
        this.seekRunner = new ScheduledRunnable(handler, seekTask);
        this.seekTargetPosition = -1;
        this.pendingSeekPosition = -1;
        this.seekParameters = SeekParameters.d;
        int SEEK_MODE_3 = playerType.ordinal();
        // Only the first two PlayerBackend ordinals are supported; any other throws before the
        // instance is counted.
        switch (SEEK_MODE_3) {
            case 0:
                androidx.media3.exoplayer.ExoPlayer.Builder builder = new androidx.media3.exoplayer.ExoPlayer.Builder(context);
                f0.a_2.g(!builder.q);
                builder.q = true;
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
        this.player = obj;
        this.state = PlayerState.NONE;
        // Counted only after a player is built, so an instance that failed to construct is never
        // counted.
        int max2 = instanceCount.incrementAndGet();
        if (max2 < 10) {
            if (LogConfig.debuggable) {
                Log.v(TaskUtils.galleryTag("VideoPlayer"), "init, instance count: " + max2);
            }
        } else {
            Log.w(TaskUtils.galleryTag("VideoPlayer"), "init, instance count: " + max2);
        }
    }

}

/*
 * Shows a video inside a FrameLayout. An ImageView carries a thumbnail or a cached frame, and a
 * VideoOutputView inserted beneath it receives the player's frames. setVideoInfo drives
 * updateThumbnail and updateVideoPlayer, which release any old player and then restore a saved
 * VideoPlayer or create one on a background executor; onPlayerCreated wires the player's
 * callbacks, and onVideoPlayerPrepared seeks and starts playback. playVideo, pauseVideo, stopVideo
 * and setVideoPosition pick their action from the current VideoState and report changes through
 * changeVideoState. Static fields are shared by every instance: one pixel-copy thread, one cached
 * video frame with its key and position, and players kept across an orientation change.
 */
package app.gallery.ui;

import app.util.StringFormatter;

import app.gallery.filter.TaskResultHandler;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import app.core.LazyComponent;
import app.core.SwitchThunk;

import app.lazy.LazyPreferences;

import app.media2.LazyInitSupplier;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaEvents;
import app.media2.MediaTask;
import app.media2.ExtendedMediaInfo3;
import app.media2.OutputViewType;
import app.media2.PlayerBackend;
import app.media2.PlayerState;
import app.media2.SeekMode;
import app.media2.ThumbnailFactory;
import app.media2.MediaSetState;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;
import app.media2.ExtendedMediaInfo2;
import app.media2.VideoOutputView;
import app.media2.VideoPlayer;

import com.taltato.gallery.R;


import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.ScheduledRunnable;
import app.task.Task;
import app.task.TaskState;

import app.entry.callbacks.SwitchLambda;

import app.util.MathUtil;
import app.util.BitmapUtil;
import app.util.MediaFocusChecker;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.fragment.DelayedRemoveTask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class VideoView extends FrameLayout {

   /**
    * Set when cacheVideoFrame could not capture a frame because the player was loading or no
    * output view existed; onVideoPlayerPrepared checks it and retries the capture.
    */
   public static boolean frameCachePending;
   /**
    * Created lazily by takeSnapshot and shared by all instances, so SurfaceView pixel copies from
    * every view run on one background looper.
    */
   public static Handler pixelCopyHandler;
   /**
    * Started by takeSnapshot or onVideoPlayerPrepared, whichever runs first, and reused by both
    * afterwards.
    */
   public static HandlerThread pixelCopyThread;
   public static int activeCount;
   /**
    * A single frame shared by all instances; updateThumbnail reuses it only when cachedFrameKey
    * matches the video and cachedFramePosition lies within 500 ms of the current position.
    */
   public static Bitmap cachedFrame;
   /**
    * Lets cacheVideoFrame in any view cancel the capture started before it, because the cache
    * holds only one frame.
    */
   public static CancellationSource frameCacheCancellation;
   public static MediaKey cachedFrameKey;
   public static long cachedFramePosition;
   public static final PlayerBackend backend = PlayerBackend.EXO_PLAYER;
   /** The same backend, under the name the surface callbacks read. */
   public static final PlayerBackend playerType = backend;
   /**
    * Lazily supplies the ExecutorService on which updateVideoPlayer creates new players.
    */
   public static final LazyPreferences createResourceExecutor;
   /**
    * Holds weak references, so registering a view here does not keep it alive.
    */
   public static final PlainList instances;
   /**
    * Evaluated once, when the class is initialised; later changes to GalleryApplication.instance
    * are not seen.
    */
   public static final boolean noApplicationInstance;
   // Players kept alive while the activity orientation changes, keyed by video info
   public static final HashMap savedPlayers;
   public ScheduledRunnable thumbnailTask;
   public ThumbnailSource2 thumbnail;
   /**
    * Fallback duration from setVideoDuration or from the player; getVideoDuration prefers a live
    * player whenever one exists.
    */
   public long videoDuration;
   /**
    * Position requested before the player is prepared; onVideoPlayerPrepared seeks to it, and
    * getVideoPosition reports it until preparation.
    */
   public long initialPosition;
   public boolean seekPending;
   /**
    * True when updateThumbnail ran at position 0, the only position at which a stored thumbnail is
    * displayed.
    */
   public boolean atStartPosition;
   public long lastReportedPosition;
   public boolean playWhenReady;
   /**
    * Video last opened by setVideoInfo; a new info with the same key and dateModified does not
    * reopen the player.
    */
   public MediaInfo2 pendingVideoInfo;
   /**
    * Set by playVideo in the state with ordinal 2 and cleared by pauseVideo or stopVideo in that
    * state; playWhenReady keeps the argument of that playVideo call.
    */
   public boolean preparePending;
   /**
    * Created by the first updateVideoPlayer that needs a player and null until then, which is why
    * every post to it is null-checked.
    */
   public ScheduledRunnable positionUpdater;
   public CancellationSource snapshotTask;
   public Surface outputSurface;
   public VideoOutputView outputView;
   public VideoPlayer player;
   /**
    * Video for which a player is being created or is attached. It is set before the creation task
    * starts, so repeated updateVideoPlayer or onAttachedToWindow calls do not start a second
    * creation; it is cleared on release or when creation fails.
    */
   public MediaInfo2 playerVideoInfo;
   public kotlin.jvm.functions.Function1 audioReadyListener;
   public kotlin.jvm.functions.Function1 contentRenderedListener;
   public boolean audioReady;
   public boolean changingOrientation;
   /**
    * Whether thumbnail or video content is on screen; updateThumbnail, onVideoRendered,
    * updateVideoPlayer and setVideoPosition set and clear it.
    */
   public boolean contentRendered;
   public boolean lazyMode;
   public boolean muted;
   public boolean validContent;
   public kotlin.jvm.functions.Function2 validContentListener;
   /**
    * Once true, setVideoDuration ignores new values and the duration listener does not fire again
    * until updateVideoPlayer resets it.
    */
   public boolean durationReady;
   public boolean positionUpdatedFrequently;
   public ThumbnailFactory thumbnailCache;
   public MediaInfo2 videoInfo;
   public kotlin.jvm.functions.Function2 dimensionChangedListener;
   public kotlin.jvm.functions.Function2 durationReadyListener;
   public kotlin.jvm.functions.Function2 positionChangedListener;
   public kotlin.jvm.functions.Function1 renderedListener;
   public kotlin.jvm.functions.Function2 stateChangedListener;
   /**
    * Posted at once when an already prepared player is attached; while it is still scheduled,
    * onVideoRendered keeps the thumbnail and setVideoPosition treats the player as not yet
    * prepared.
    */
   public final ScheduledRunnable preparedTask = new ScheduledRunnable(new VideoViewRunnable(this, 3));
   public final String instanceId;
   /**
    * When false, changeVideoState switches state without calling the listener, except for ERROR;
    * setVideoPosition clears it around its silent play and pause.
    */
   public boolean reportState;
   public final LazyComponent thumbnailManager;
   /**
    * Restarted with a 3000 ms delay after play when no frame has been rendered yet;
    * onVideoRendered, stopVideo and player release cancel it.
    */
   public final ScheduledRunnable positionTicker;
   /**
    * Starts as UNAVAILABLE; most methods branch on its ordinal, and every change goes through
    * changeVideoState.
    */
   public VideoState videoState;
   public OutputViewType outputViewType;
   /**
    * Background of thumbnailView, visible wherever the view has no image.
    */
   public int fallbackColor;
   public final ImageView thumbnailView;

   static {
      LazyInitSupplier executorSupplier = new LazyInitSupplier(9);
      createResourceExecutor = new LazyPreferences(executorSupplier);
      instances = new PlainList(0, 0);
      noApplicationInstance = GalleryApplication.instance == null;
      LazyInitSupplier otherSupplier = new LazyInitSupplier(10);
      new LazyPreferences(otherSupplier);
      savedPlayers = new HashMap<>();
   }

   public VideoView(Context context) {
      super(context, null);
      // Eight zero-padded hex digits of hashCode tag each log line, so a hashCode of 255 gives
      // "000000ff".
      instanceId = String.format("%08x", hashCode());
      reportState = true;
      new LazyComponent(MediaEvents.class, false, null);
      thumbnailManager = new LazyComponent(MediaSetState.class, false, null);
      positionTicker = new ScheduledRunnable(new VideoViewRunnable(this, 4));
      videoState = VideoState.UNAVAILABLE;
      outputViewType = OutputViewType.SURFACE_VIEW;
      fallbackColor = -7829368;
      if (LogConfig.debugEnabled) {
         Log.println(2, TaskUtils.galleryTag("VideoView"), StringFormatter.concat("init, [", instanceId, "]"));
      }
      WeakReference reference = new WeakReference<>(this);
      // Registered as a weak reference so the static list does not keep this view alive.
      instances.add(reference);
      ImageView view = new ImageView(getContext());
      view.setBackgroundColor(fallbackColor);
      view.setScaleType(ImageView.ScaleType.FIT_XY);
      // The thumbnail is added first; createVideoOutputView later inserts the output view at index
      // 0, so the thumbnail is drawn over the video until it is hidden.
      addView(view);
      thumbnailView = view;
      TypedArray array = context.obtainStyledAttributes(null, R.styleable.VideoView, 0, 0);
      // Attribute index 0 selects an OutputViewType entry by position, defaulting to the first
      // entry, and replaces the SURFACE_VIEW set above.
      outputViewType = (OutputViewType) OutputViewType.ENTRIES.get(array.getInt(0, 0));
      array.recycle();
   }

   /**
    * Handles the finished creation task for info. On success the player gets its data source and
    * every callback, events that already happened are posted to the main handler, and any
    * exception closes the player, so this.player ends up null and content is marked invalid. On
    * failure, playerVideoInfo is cleared only if it still names info, which lets
    * onAttachedToWindow or a later updateVideoPlayer start a new attempt. Both paths end by
    * posting a follow-up at the front of the handler queue.
    */
   public static void onPlayerCreated(VideoView $this, MediaInfo2 info, Task task) {
      VideoPlayer createdPlayer = null;
      if (task.isSucceeded()) {
         VideoPlayer player = (VideoPlayer) task.getResult();
         if (player != null) {
            try {
               player.setDataSource2(info.getUri());
               // Audio that became ready before these callbacks existed would fire no event, so
               // its handling is posted now; otherwise the callback waits for it.
               if (player.audioReady) {
                  app.protobuf.Preconditions.m().post(new DelayedRemoveTask(10, $this, player));
               } else {
                  player.onAudioReady = new VideoViewCallback($this, 3);
               }

               // The same check for duration: an already known duration is read now and posted
               // together with the player.
               if (player.durationReady) {
                  long duration = player.getDuration();
                  app.protobuf.Preconditions.m().post(new MediaTask($this, player, duration, 2));
               } else {
                  player.onDurationReady = new VideoViewListener($this, 0);
               }

               player.onVideoSizeChanged = new VideoViewListener($this, 1);
               player.onPrepared = new VideoViewCallback($this, 6);
               player.onError = new VideoViewListener($this, 2);
               player.onLoadingFinished = new VideoViewCallback($this, 5);
               player.onCompletion = new VideoViewCallback($this, 4);
               player.onSeekComplete = new VideoViewCallback($this, 7);
               player.onVideoRenderedListener = new VideoViewCallback($this, 2);
               // Without an output view the output is attached later; ExoPlayer takes the View
               // itself, while other backends take outputSurface.
               if ($this.outputView != null) {
                  if (LogConfig.debugEnabled) {
                     Log.println(2, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, set video output surface");
                  }

                  if (backend == PlayerBackend.EXO_PLAYER) {
                     VideoOutputView outputView = $this.outputView;
                     player.setOutput(outputView.view);
                  } else {
                     player.setOutput($this.outputSurface);
                  }
               }

               // The caller-supplied duration serves the player until it reports its own.
               player.fallbackDuration = $this.videoDuration;
               // A player taken from savedPlayers can already be prepared; posting preparedTask
               // runs the prepared handling without waiting for a callback that has already fired.
               if (player.state == PlayerState.PREPARED) {
                  Log.println(3, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, video player already prepared");
                  ScheduledRunnable.tryPostNow($this.preparedTask);
               } else if ($this.initialPosition > 0L) {
                  Log.println(3, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, prepare video player");
                  if (player.prepare() == PlayerState.PREPARING) {
                     Log.println(5, TaskUtils.galleryTag("VideoView"),
                             "updateVideoPlayer, start preparing video player before");
                  }
               } else {
                  Log.println(3, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, prepare video player later");
               }

               // A frame this player rendered earlier will not fire the rendered callback again,
               // so its handling runs directly.
               if (player.isVideoRendered) {
                  Log.println(3, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, video had been rendered before");
                  $this.onVideoRendered();
               }

               createdPlayer = player;
            } catch (Throwable e) {
               // createdPlayer stays null, so after the close the view stores a null player and
               // marks content invalid.
               player.close();
            }
         }

         $this.player = createdPlayer;
         $this.setValidContent(createdPlayer != null && $this.videoState != VideoState.ERROR);
      } else if (Objects.equals($this.playerVideoInfo, info)) {
         Throwable error = task.error;
         if (error != null) {
            Log.e(TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, failed to create video player", error);
         } else {
            Log.println(6, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, failed to create video player");
         }

         $this.playerVideoInfo = null;
      }

      app.protobuf.Preconditions.m().postAtFrontOfQueue(new DelayedRemoveTask(11, $this, info));
   }

   /**
    * Notifies only on a real change, so repeated calls with the same value stay silent.
    */
   private final void setValidContent(boolean valid) {
      if (this.validContent != valid) {
         this.validContent = valid;
         kotlin.jvm.functions.Function2 listener = this.validContentListener;
         if (listener != null) {
            listener.invoke(this, valid);
         }
      }
   }

   /**
    * Captures the current frame into the static frame cache. It runs only with a keyed video, a
    * player and a state ordinal of 3, 4 or 5. While ExoPlayer is loading or no output view exists,
    * it sets frameCachePending instead so onVideoPlayerPrepared retries. The position is read
    * before the snapshot starts, so the stored frame is paired with the position at request time.
    */
   public final void cacheVideoFrame() {
      MediaInfo2 videoInfo = this.videoInfo;
      if (videoInfo != null) {
         MediaKey key = videoInfo.getKey();
         if (key != null) {
            VideoPlayer player = this.player;
            if (player != null) {
               int ordinal = videoState.ordinal();
               if (ordinal != 3 && ordinal != 4 && ordinal != 5) {
                  Log.println(5, TaskUtils.galleryTag("VideoView"),
                          "cacheVideoFrame, [" + instanceId + "] current video state: " + videoState);
                  return;
               }

               Object nativePlayer = player.player;
               boolean skipFrame;
               if (nativePlayer instanceof androidx.media3.exoplayer.ExoPlayer) {
                  androidx.media3.exoplayer.ExoPlayer exoPlayer = (androidx.media3.exoplayer.ExoPlayer) nativePlayer;
                  skipFrame = exoPlayer.isLoading();
               } else {
                  skipFrame = false;
               }

               if (!skipFrame && outputView != null) {
                  long position = player.getPosition();
                  frameCachePending = false;
                  Log.println(3, TaskUtils.galleryTag("VideoView"),
                          "cacheVideoFrame, [" + instanceId + "] position: " + position);
                  CancellationSource previous = frameCacheCancellation;
                  if (previous != null) {
                     // Cancels a capture that may have been started by another view, because only
                     // one frame is kept.
                     previous.cancel();
                  }

                  Task snapshot = takeSnapshot(frameCacheCancellation = new CancellationSource());
                  // The result is handled on the main handler together with the position and key
                  // read above.
                  snapshot.onCompleteOn(app.protobuf.Preconditions.m(), new app.gallery.filter.MediaTask(this, position, key, 4));
                  return;
               }

               Log.println(5, TaskUtils.galleryTag("VideoView"),
                       StringFormatter.concat("cacheVideoFrame, [", instanceId, "] no video frame"));
               // Retry once the player has been prepared
               frameCachePending = true;
            }
         }
      }
   }

   /**
    * Returns false when a listener called during the change moved the state elsewhere, so callers
    * stop acting on a state that no longer holds. ERROR is reported even while reportState is
    * false and also marks content invalid. Asking for the current state again returns true without
    * notifying.
    */
   public final boolean changeVideoState(VideoState videoState) {
      if (this.videoState != videoState) {
         Log.println(3, TaskUtils.galleryTag("VideoView"), "changeVideoState, [" + instanceId + "] " + this.videoState
                 + " -> " + videoState + ", report: " + reportState);
         this.videoState = videoState;
         if (this.reportState || videoState == VideoState.ERROR) {
            kotlin.jvm.functions.Function2 listener = this.stateChangedListener;
            if (listener != null) {
               listener.invoke(this, videoState);
            }
         }

         if (this.videoState == VideoState.ERROR) {
            this.setValidContent(false);
         }

         // A listener may have changed the state again
         if (this.videoState != videoState) {
            return false;
         }
      }

      return true;
   }

   public final void createVideoOutputView() {
      // Idempotent: a view that already exists is kept.
      if (this.outputView != null) {
         return;
      }

      Log.println(5, TaskUtils.galleryTag("VideoView"),
              StringFormatter.appendAndBuild(new StringBuilder("createVideoOutputView, ["), instanceId, "]"));
      Context context = this.getContext();
      VideoOutputView newView = new VideoOutputView(context, this.outputViewType);
      // These callbacks are cleared in onDetachedFromWindow so a detached view stops receiving
      // them.
      newView.surfaceAvailableCallback = new VideoViewCallback(this, 0);
      newView.surfaceDestroyedCallback = new SwitchThunk(12, this);
      View view = newView.view;
      // Index 0 puts the output view behind thumbnailView.
      this.addView(view, 0);
      int width = this.getWidth();
      int height = this.getHeight();
      // Laid out at once with the current size, because a child added after the last layout pass
      // would otherwise keep zero size until the next pass.
      if (view != null) {
         view.layout(0, 0, width, height);
      }

      this.outputView = newView;
   }

   /**
    * Fires the listener at most once per player, because audioReady is only cleared when
    * updateVideoPlayer releases a player.
    */
   public final void onAudioReady() {
      Log.println(5, TaskUtils.galleryTag("VideoView"), "onAudioReady");
      if (!this.audioReady) {
         this.audioReady = true;
         kotlin.jvm.functions.Function1 listener = this.audioReadyListener;
         if (listener != null) {
            listener.invoke(this);
         }
      }
   }

   public final void onVideoDurationReady(long duration) {
      Log.println(5, TaskUtils.galleryTag("VideoView"),
              StringFormatter.concat("onVideoDurationReady, duration: ", duration));
      // Zeroing videoDuration makes onVideoPlayerPrepared read the duration from the player, and
      // durationReady makes setVideoDuration ignore later values.
      this.videoDuration = 0L;
      if (!this.durationReady) {
         this.durationReady = true;
         kotlin.jvm.functions.Function2 listener = this.durationReadyListener;
         if (listener != null) {
            listener.invoke(this, duration);
         }
      }
   }

   @Override
   public final void finalize() {
   }

   /**
    * Runs when the player is prepared. States with ordinal 0 or 2 are logged and ignored.
    * Otherwise a missing duration is read from the player, a pending initialPosition is sought
    * unless the player is already playing, and in PLAYING the view starts playback. A frame
    * capture that cacheVideoFrame deferred is retried at the end.
    */
   public final void onVideoPlayerPrepared() {
      Log.println(3, TaskUtils.galleryTag("VideoView"),
              StringFormatter.appendAndBuild(new StringBuilder("onVideoPlayerPrepared, ["), instanceId, "]"));
      int ordinal = this.videoState.ordinal();
      if (ordinal != 0 && ordinal != 2) {
         if (this.videoDuration == 0L) {
            VideoPlayer player = this.player;
            this.videoDuration = player != null ? player.getDuration() : 0L;
         }

         boolean skipPlay = false;
         if (this.initialPosition > 0L) {
            Log.println(3, TaskUtils.galleryTag("VideoView"),
                    StringFormatter.concat("onVideoPlayerPrepared, initial position: ", this.initialPosition));
            createVideoOutputView();
            VideoPlayer player = this.player;
            if (player != null) {
               if (!player.isPlaying()) {
                  // Marks that the seek to initialPosition is in flight.
                  this.seekPending = true;
                  player.seekTo(this.initialPosition, SeekMode.SEEK_CLOSEST);
               } else {
                  Log.println(5, TaskUtils.galleryTag("VideoView"),
                          "onVideoPlayerPrepared, ignore seek due to already playing");
                  ScheduledRunnable updater = this.positionUpdater;
                  if (updater != null) {
                     updater.post();
                  }
                  // Keeps the playback that is already running from being restarted below.
                  skipPlay = true;
               }
            }
         }

         if (this.videoState == VideoState.PLAYING) {
            Log.println(5, TaskUtils.galleryTag("VideoView"), "onVideoPlayerPrepared, play");
            createVideoOutputView();
            // The pixel-copy thread is started ahead of the first snapshot; takeSnapshot still
            // creates its handler.
            if (pixelCopyThread == null) {
               HandlerThread thread = new HandlerThread("VideoPixelCopy");
               thread.start();
               pixelCopyThread = thread;
            }

            VideoPlayer positionToCheck = this.player;
            // A player within 500 ms of its end is rewound so play does not stop at once; position
            // 9700 of duration 10000 differs by 300 and is sought to 0.
            if (positionToCheck != null && Math.abs(positionToCheck.getPosition() - positionToCheck.getDuration()) < 500L) {
               Log.println(3, TaskUtils.galleryTag("VideoView"), "onVideoPlayerPrepared, reset position");
               VideoPlayer current = this.player;
               if (current != null) {
                  current.seekTo(0L, SeekMode.SEEK_CLOSEST);
               }
            }

            if (!skipPlay) {
               VideoPlayer current = this.player;
               if (current != null) {
                  ImageView thumbnailView = this.thumbnailView;
                  // Parsed as (visible and rendered and not seeking) or no drawable, so an empty
                  // thumbnail is hidden even before the first frame arrives.
                  if (thumbnailView.getVisibility() == 0 && current.isVideoRendered && !current.isSeeking
                          || thumbnailView.getDrawable() == null) {
                     if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoPlayerPrepared, hide thumbnail");
                     }
                     thumbnailView.setVisibility(8);
                  }

                  current.play();
                  VideoPlayer latest = this.player;
                  // If no frame arrives within 3000 ms, positionTicker runs; onVideoRendered
                  // cancels it when a frame does arrive.
                  if (!latest.isVideoRendered) {
                     this.positionTicker.restartDelayed(3000L);
                  }

                  ScheduledRunnable updater = this.positionUpdater;
                  if (updater != null) {
                     updater.post();
                  }
               } else {
                  Log.println(6, TaskUtils.galleryTag("VideoView"), "onVideoPlayerPrepared, no video player");
                  this.changeVideoState(VideoState.ERROR);
               }
            }
         }

         if (frameCachePending) {
            this.cacheVideoFrame();
         }
         return;
      }

      Log.println(6, TaskUtils.galleryTag("VideoView"),
              "onVideoPlayerPrepared, video player prepared in unexpected state: " + this.videoState);
   }

   public final kotlin.jvm.functions.Function1 getAudioReadyListener() {
      return this.audioReadyListener;
   }

   public final kotlin.jvm.functions.Function1 getContentRenderedListener() {
      return this.contentRenderedListener;
   }

   public final int getFallbackColor() {
      return this.fallbackColor;
   }

   public final ThumbnailSource2 getThumbnail() {
      return this.thumbnail;
   }

   public final ThumbnailFactory getThumbnailCache() {
      return this.thumbnailCache;
   }

   public final kotlin.jvm.functions.Function2 getVideoDimensionChangedListener() {
      return this.dimensionChangedListener;
   }

   /**
    * The player's duration wins once a player exists; the stored value is only a fallback before
    * that.
    */
   public final long getVideoDuration() {
      VideoPlayer player = this.player;
      if (player != null) {
         return player.getDuration();
      }
      return this.videoDuration;
   }

   public final kotlin.jvm.functions.Function2 getVideoDurationReadyListener() {
      return this.durationReadyListener;
   }

   public final MediaInfo2 getVideoInfo() {
      return this.videoInfo;
   }

   /**
    * Before the player is prepared, the position requested through setVideoPosition is reported
    * instead of the player's.
    */
   public final long getVideoPosition() {
      VideoPlayer player = this.player;
      if (player != null) {
         if (player.state == PlayerState.PREPARED) {
            return player.getPosition();
         }
         return this.initialPosition;
      }
      return this.initialPosition;
   }

   public final kotlin.jvm.functions.Function2 getVideoPositionChangedListener() {
      return this.positionChangedListener;
   }

   public final kotlin.jvm.functions.Function1 getVideoRenderedListener() {
      return this.renderedListener;
   }

   public final VideoState getVideoState() {
      return this.videoState;
   }

   public final kotlin.jvm.functions.Function2 getVideoStateChangedListener() {
      return this.stateChangedListener;
   }

   /**
    * Cancels the first-frame timeout and notifies renderedListener. The thumbnail stays up while
    * it has a drawable and playback is not steady: the view is not PLAYING, the player is seeking
    * or unprepared, or preparedTask is still pending. Otherwise the thumbnail is hidden and
    * contentRenderedListener fires once.
    */
   public final void onVideoRendered() {
      Log.println(5, TaskUtils.galleryTag("VideoView"),
              StringFormatter.appendAndBuild(new StringBuilder("onVideoRendered, ["), instanceId, "]"));
      this.positionTicker.cancel();
      kotlin.jvm.functions.Function1 listener = this.renderedListener;
      if (listener != null) {
         listener.invoke(this);
      }

      ImageView thumbnailView = this.thumbnailView;
      if (thumbnailView.getVisibility() == 0) {
         VideoPlayer videoPlayer = this.player;
         if (videoPlayer != null) {
            if ((this.videoState != VideoState.PLAYING || videoPlayer.isSeeking || videoPlayer.state != PlayerState.PREPARED
                    || this.preparedTask.scheduled) && thumbnailView.getDrawable() != null) {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "onVideoRendered, keep thumbnail");
               return;
            }

            if (LogConfig.debugEnabled) {
               Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoRendered, hide thumbnail");
            }
            thumbnailView.setVisibility(8);
            if (!this.contentRendered) {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "onVideoRendered, content rendered");
               this.contentRendered = true;
               kotlin.jvm.functions.Function1 renderedContentListener = this.contentRenderedListener;
               if (renderedContentListener != null) {
                  renderedContentListener.invoke(this);
               }
            }
         }
      } else if (!this.contentRendered) {
         Log.println(5, TaskUtils.galleryTag("VideoView"), "onVideoRendered, content rendered");
         this.contentRendered = true;
         kotlin.jvm.functions.Function1 renderedContentListener = this.contentRenderedListener;
         if (renderedContentListener != null) {
            renderedContentListener.invoke(this);
         }
      }
   }

   /**
    * Acts by state ordinal: 2 cancels a pending play request and returns true, 4 pauses, 5 returns
    * true with no change, and 3 or any other ordinal returns false. Before pausing, the current
    * frame is cached, and nothing is paused while the activity orientation changes.
    */
   public final boolean pauseVideo() {
      int ordinal = this.videoState.ordinal();
      if (ordinal != 2) {
         if (ordinal != 3) {
            if (ordinal != 4) {
               if (ordinal != 5) {
                  Log.println(5, TaskUtils.galleryTag("VideoView"), "pauseVideo, current video state: " + this.videoState);
                  return false;
               }
            } else {
               Log.println(3, TaskUtils.galleryTag("VideoView"), "pauseVideo");
               this.cacheVideoFrame();
               if (this.changingOrientation) {
                  Log.println(5, TaskUtils.galleryTag("VideoView"), "pauseVideo, ignore when changing activity orientation");
                  return false;
               }

               VideoPlayer player = this.player;
               if (player == null) {
                  Log.println(6, TaskUtils.galleryTag("VideoView"), "pauseVideo, no video player");
                  return false;
               }

               Log.println(3, TaskUtils.galleryTag("VideoPlayer"), "pause");
               Object nativePlayer = player.player;
               // Pauses the native player directly for each of the two player types it can hold.
               if (nativePlayer instanceof androidx.media3.exoplayer.ExoPlayer) {
                  androidx.media3.exoplayer.ExoPlayer exoPlayer = (androidx.media3.exoplayer.ExoPlayer) nativePlayer;
                  exoPlayer.pause();
               } else if (nativePlayer instanceof MediaPlayer) {
                  ((MediaPlayer) nativePlayer).pause();
               }

               if (!this.changeVideoState(VideoState.PAUSED)) {
                  return false;
               }

               // The position updater is posted only while reporting is on, so the silent play and
               // pause in setVideoPosition does not post it.
               if (this.reportState) {
                  ScheduledRunnable updater = this.positionUpdater;
                  if (updater != null) {
                     updater.post();
                  }
               }
            }
            return true;
         }
         return false;
      }

      this.preparePending = false;
      return true;
   }

   /**
    * Acts by state ordinal: 2 stores the request in preparePending and playWhenReady, 4 returns
    * true, 3 and 5 start playback, and others return false. When prepare() answers with ordinal 0
    * or 1, the state becomes PLAYING and onVideoPlayerPrepared starts playback later; an exception
    * from prepare returns false.
    */
   public final boolean playVideo(boolean animateThumbnail) {
      int ordinal = this.videoState.ordinal();
      if (ordinal != 2) {
         if (ordinal != 3) {
            if (ordinal == 4) {
               return true;
            }

            if (ordinal != 5) {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "playVideo, current video state: " + this.videoState);
               return false;
            }
         }

         VideoPlayer player = this.player;
         if (player == null) {
            Log.println(6, TaskUtils.galleryTag("VideoView"), "playVideo, no video player");
            return false;
         }

         // Ensures an output view exists before the player is prepared or started.
         this.createVideoOutputView();

         try {
            int playerState = player.prepare().ordinal();
            if (playerState == 0) {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "playVideo, prepare video player");
               return this.changeVideoState(VideoState.PLAYING);
            }

            if (playerState == 1) {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "playVideo, wait for preparing video player");
               return this.changeVideoState(VideoState.PLAYING);
            }
         } catch (Throwable err) {
            Log.e(TaskUtils.galleryTag("VideoView"), "playVideo, unable to start preparing video player", err);
            return false;
         }

         // A stopped video within 500 ms of its end is rewound only when animateThumbnail is true;
         // with false the call returns false and leaves the finished video untouched.
         if (this.videoState == VideoState.STOPPED && Math.abs(player.getPosition() - player.getDuration()) < 500L) {
            if (!animateThumbnail) {
               Log.println(3, TaskUtils.galleryTag("VideoView"), "playVideo, ignore when completed");
               return false;
            }

            Log.println(3, TaskUtils.galleryTag("VideoView"), "playVideo, reset position");
            player.seekTo(0L, SeekMode.SEEK_CLOSEST);
         }

         ImageView thumbnailView = this.thumbnailView;
         // Hidden once a frame has been rendered or when the thumbnail has nothing to show.
         if (thumbnailView.getVisibility() == 0 && (player.isVideoRendered || thumbnailView.getDrawable() == null)) {
            if (LogConfig.debugEnabled) {
               Log.println(2, TaskUtils.galleryTag("VideoView"), "playVideo, hide thumbnail");
            }
            thumbnailView.setVisibility(8);
         }

         Log.println(3, TaskUtils.galleryTag("VideoView"), "playVideo");
         player.play();
         if (!this.changeVideoState(VideoState.PLAYING)) {
            return false;
         }

         // Starts the first-frame timeout that onVideoRendered cancels.
         if (!player.isVideoRendered) {
            this.positionTicker.restartDelayed(3000L);
         }

         if (this.reportState) {
            ScheduledRunnable updater = this.positionUpdater;
            if (updater != null) {
               updater.post();
            }
         }

         return true;
      }

      Log.println(3, TaskUtils.galleryTag("VideoView"), "playVideo, preparing");
      this.preparePending = true;
      this.playWhenReady = animateThumbnail;
      return true;
   }

   /**
    * Acts by state ordinal: 2 cancels a pending play request, 3 returns true unchanged, 4 and 5
    * stop the player, rewind it to 0 and switch to STOPPED, and others return false.
    */
   public final boolean stopVideo() {
      int ordinal = this.videoState.ordinal();
      if (ordinal != 2) {
         if (ordinal != 3) {
            if (ordinal != 4 && ordinal != 5) {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "stopVideo, current video state: " + this.videoState);
               return false;
            }

            Log.println(3, TaskUtils.galleryTag("VideoView"), "stopVideo");
            this.positionTicker.cancel();
            VideoPlayer player = this.player;
            if (player == null) {
               Log.println(6, TaskUtils.galleryTag("VideoView"), "stopVideo, no video player");
               return false;
            }

            player.stop();
            // Rewinding right after stop leaves the player at 0 for the next play.
            player.seekTo(0L, SeekMode.SEEK_CLOSEST);
            if (!this.changeVideoState(VideoState.STOPPED)) {
               return false;
            }

            ScheduledRunnable updater = this.positionUpdater;
            if (updater != null) {
               updater.post();
               return true;
            }
         }
         return true;
      }

      this.preparePending = false;
      return true;
   }

   /**
    * Returns a task for a Bitmap of the output view. The static pixel-copy thread and handler are
    * created on first use. The view's pendingSnapshots counter is raised under its lock before the
    * capture starts; when the view is neither a SurfaceView nor a TextureView, onSnapshotFinished
    * is called before failing, since no capture will finish. SurfaceView captures run on the
    * pixel-copy handler, TextureView captures run at once.
    */
   public final Task takeSnapshot(CancellationSource cancellationSource) {
      VideoOutputView outputView = this.outputView;
      if (outputView == null) {
         return TaskUtils.failed(Bitmap.class, new IllegalArgumentException("video output view is not existed."));
      }

      HandlerThread handlerThread = pixelCopyThread;
      if (handlerThread == null) {
         handlerThread = new HandlerThread("VideoPixelCopy");
         handlerThread.start();
         pixelCopyThread = handlerThread;
      }

      Handler handler = pixelCopyHandler;
      if (handler == null) {
         handler = new Handler(handlerThread.getLooper());
         pixelCopyHandler = handler;
      }

      synchronized (outputView.lock) {
         outputView.pendingSnapshots++;
         if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag("VideoOutputView"),
                    "takeSnapshotAsync, start, counter: " + outputView.pendingSnapshots);
         }
      }

      View view = outputView.view;
      if (view instanceof SurfaceView) {
         return TaskUtils.runOnHandler(Bitmap.class, handler, cancellationSource, new TaskResultHandler(20, outputView, handler));
      }

      if (view instanceof TextureView) {
         return TaskUtils.runNow(Bitmap.class, cancellationSource, new SwitchLambda(10, outputView));
      }

      VideoOutputView.onSnapshotFinished(outputView);
      return TaskUtils.failed(Bitmap.class, new IllegalArgumentException("view is not defined."));
   }

   /**
    * Chooses what thumbnailView shows for the current position. With no video, pending thumbnail
    * work is cancelled and the image cleared. Otherwise a stored thumbnail is looked up, a
    * full-size decode is scheduled unless the one found is already SCREEN_INNER, and away from
    * position 0 the shared cached frame is used when it matches.
    */
   public final void updateThumbnail() {
      MediaInfo2 videoInfo = this.videoInfo;
      ImageView thumbnailView = this.thumbnailView;
      if (videoInfo == null) {
         CancellationSource cancellation = this.snapshotTask;
         if (cancellation != null) {
            cancellation.cancel();
         }
         this.snapshotTask = null;
         ScheduledRunnable task = this.thumbnailTask;
         if (task != null) {
            task.cancel();
         }
         thumbnailView.setImageDrawable(null);
         this.thumbnail = null;
         if (this.contentRendered) {
            Log.println(5, TaskUtils.galleryTag("VideoView"), "updateThumbnail, clear content");
            this.contentRendered = false;
         }
         return;
      }

      MediaSetState manager = (MediaSetState) this.thumbnailManager.getValue();
      long videoPosition = getVideoPosition();
      this.thumbnail = null;
      this.atStartPosition = videoPosition == 0L;
      ThumbnailFactory cache = this.thumbnailCache;
      ThumbnailSource2 cached;
      // The injected cache is tried first and the MediaSetState second. A cached thumbnail is
      // displayed only when the position is 0, because at other positions it would not match the
      // frame.
      if (cache == null || (cached = cache.createThumbnail(videoInfo, ThumbnailSize.SCREEN_INNER, 1L)) == null) {
         cached = MediaFocusChecker.getThumbnailSync(manager, videoInfo, ThumbnailSize.SCREEN_INNER, MediaSetState.DEFAULT_FLAGS, 4);
      }

      if (cached != null) {
         this.thumbnail = cached;
         if (this.atStartPosition) {
            if (LogConfig.debugEnabled) {
               Log.println(2, TaskUtils.galleryTag("VideoView"),
                       StringFormatter.concat("updateThumbnail, use existing thumbnail of video ", videoInfo.getKey()));
            }
            thumbnailView.setImageDrawable(BitmapUtil.create(this.thumbnail, 3));
            if (!this.contentRendered) {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "updateThumbnail, content rendered");
               this.contentRendered = true;
               app.protobuf.Preconditions.m().post(new VideoViewRunnable(this, 0));
            }
         }
      }

      // Created once and reused, so later calls post the same ScheduledRunnable again.
      if (this.thumbnailTask == null) {
         Handler handler = app.protobuf.Preconditions.m();
         this.thumbnailTask = new ScheduledRunnable(handler, new DelayedRemoveTask(12, this, manager));
      }

      // Decode a full-size thumbnail unless one is already available
      if ((cached != null ? cached.getSource() : null) != ThumbnailSize.SCREEN_INNER) {
         // Lazy mode delays the decode by 500 ms; setLazyMode(false) expedites it.
         if (this.lazyMode) {
            Log.println(3, TaskUtils.galleryTag("VideoView"), "updateThumbnail, start decoding thumbnail later");
            this.thumbnailTask.postDelayed(500L);
         } else {
            this.thumbnailTask.post();
         }
      }

      if (!this.atStartPosition) {
         int ordinal = this.videoState.ordinal();
         // The image is replaced here only in state ordinals 0, 2 and 3.
         if (ordinal == 0 || ordinal == 2 || ordinal == 3) {
            // Reused when it belongs to this key and lies within 500 ms: a cached position of
            // 12000 against 12400 differs by 400 and is used, against 12600 it differs by 600 and
            // is not.
            if (Objects.equals(cachedFrameKey, videoInfo.getKey()) && Math.abs(cachedFramePosition - videoPosition) <= 500L) {
               Bitmap frame = cachedFrame;
               if (frame != null) {
                  Log.println(3, TaskUtils.galleryTag("VideoView"),
                          StringFormatter.concat("updateThumbnail, use cached video frame, position: ", cachedFramePosition));
                  thumbnailView.setImageDrawable(null);
                  thumbnailView.setImageBitmap(frame);
                  this.atStartPosition = false;
                  if (!this.contentRendered) {
                     Log.println(5, TaskUtils.galleryTag("VideoView"), "updateThumbnail, content rendered");
                     this.contentRendered = true;
                     app.protobuf.Preconditions.m().post(new VideoViewRunnable(this, 2));
                  }
               } else {
                  // Without a usable frame the image is cleared, because the start-position
                  // thumbnail is not displayed away from position 0.
                  Log.println(5, TaskUtils.galleryTag("VideoView"), "updateThumbnail, no cached video frame");
                  thumbnailView.setImageDrawable(null);
                  if (this.contentRendered) {
                     this.contentRendered = false;
                     Log.println(5, TaskUtils.galleryTag("VideoView"), "updateThumbnail, clear content");
                  }
               }
            } else {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "updateThumbnail, no cached video frame");
               thumbnailView.setImageDrawable(null);
               if (this.contentRendered) {
                  this.contentRendered = false;
                  Log.println(5, TaskUtils.galleryTag("VideoView"), "updateThumbnail, clear content");
               }
            }
         }
      }
   }

   /**
    * Brings the player in line with videoInfo. The early exit applies only while an output surface
    * exists. A current player is detached and then either closed or saved for an orientation
    * change; a new one is then taken from savedPlayers or created on the executor, with
    * playerVideoInfo set first so another call sees creation as already started.
    */
   public final void updateVideoPlayer() {
      MediaInfo2 videoInfo = this.videoInfo;
      if (this.outputSurface != null) {
         MediaInfo2 current = this.playerVideoInfo;
         if (videoInfo == null && current == null) {
            return;
         }

         // Same key and dateModified means the same file, so the attached player is kept.
         if (videoInfo != null && current != null && Objects.equals(videoInfo.getKey(), current.getKey())
                 && videoInfo.getDateModified() == current.getDateModified()) {
            if (LogConfig.debugEnabled) {
               Log.println(2, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, no need to update video player");
            }
            return;
         }
      }

      VideoPlayer player = this.player;
      HashMap players = savedPlayers;
      ImageView thumbnailView = this.thumbnailView;
      String id = this.instanceId;
      boolean released;
      if (player != null) {
         MediaInfo2 current = this.playerVideoInfo;
         Log.println(5, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, [" + id
                 + "] release video player for video " + String.valueOf(current != null ? current.getKey() : null));
         MediaInfo2 releasedInfo = this.playerVideoInfo;
         // Clearing every callback stops events from the released player reaching this view.
         this.playerVideoInfo = null;
         player.onAudioReady = null;
         player.onDurationReady = null;
         player.onVideoSizeChanged = null;
         player.onPrepared = null;
         player.onError = null;
         player.onLoadingFinished = null;
         player.onCompletion = null;
         player.onSeekComplete = null;
         player.onVideoRenderedListener = null;
         player.setOutput(null);
         this.preparedTask.cancel();
         ScheduledRunnable updater = this.positionUpdater;
         if (updater != null) {
            updater.post();
         }
         this.positionTicker.cancel();
         // A player is saved only while the orientation changes, playback is running and its info
         // is known; in every other case it is closed.
         if (!this.changingOrientation || this.videoState != VideoState.PLAYING || releasedInfo == null) {
            Log.println(3, TaskUtils.galleryTag("VideoView"), StringFormatter.concat(
                    "updateVideoPlayer, close video player of video ", releasedInfo != null ? releasedInfo.getKey() : null));
            player.close();
         } else if (players.putIfAbsent(releasedInfo, player) == null) {
            Log.println(5, TaskUtils.galleryTag("VideoView"), StringFormatter.concat(
                    "updateVideoPlayer, save video player of video ", releasedInfo.getKey(),
                    " for changing activity orientation"));
            // Posts a SavedPlayerRemover for this info after 5000 ms.
            app.protobuf.Preconditions.m().postDelayed(new SavedPlayerRemover(1, releasedInfo), 5000L);
         } else {
            Log.println(3, TaskUtils.galleryTag("VideoView"),
                    StringFormatter.concat("updateVideoPlayer, close video player of video ", releasedInfo.getKey()));
            player.close();
         }

         // Resets per-player state so the readiness listeners fire again for the next player.
         this.player = null;
         this.initialPosition = 0L;
         this.seekPending = false;
         setValidContent(false);
         this.audioReady = false;
         this.durationReady = false;
         ThumbnailSource2 thumbnail = this.thumbnail;
         // Restores the thumbnail so something is shown until the next player renders.
         thumbnailView.setImageDrawable(thumbnail != null ? BitmapUtil.create(thumbnail, 3) : null);
         changeVideoState(VideoState.UNAVAILABLE);
         // Content stays rendered only while a visible thumbnail has a drawable.
         if (this.contentRendered && (thumbnailView.getVisibility() != 0 || thumbnailView.getDrawable() == null)) {
            Log.println(5, TaskUtils.galleryTag("VideoView"),
                    StringFormatter.concat("updateVideoPlayer, [", id, "] clear content"));
            this.contentRendered = false;
         }
         released = true;
      } else {
         released = false;
      }

      // With no video, no player is created and the fallback duration is dropped.
      if (videoInfo == null) {
         this.videoDuration = 0L;
         return;
      }

      setValidContent(true);
      if (this.outputView == null) {
         int ordinal = this.videoState.ordinal();
         // In state ordinals 0 and 2 the output view is left to a later call such as playVideo or
         // setVideoPosition.
         if (ordinal != 0 && ordinal != 2) {
            createVideoOutputView();
         } else {
            Log.println(5, TaskUtils.galleryTag("VideoView"),
                    StringFormatter.concat("updateVideoPlayer, [", id, "] create video output view later"));
         }
      }

      if (this.player == null) {
         if (this.positionUpdater == null) {
            Handler handler = app.protobuf.Preconditions.m();
            this.positionUpdater = new ScheduledRunnable(handler, new VideoViewRunnable(this, 5));
         }

         // A listener may react to PREPARING by changing the state, and creation stops then.
         if (!changeVideoState(VideoState.PREPARING)) {
            Log.println(5, TaskUtils.galleryTag("VideoView"),
                    StringFormatter.concat("updateVideoPlayer, [", id, "] interrupted"));
            return;
         }

         if (thumbnailView.getVisibility() != 0) {
            if (LogConfig.debugEnabled) {
               Log.println(2, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, show thumbnail");
            }
            thumbnailView.setVisibility(0);
            if (thumbnailView.getDrawable() != null && !this.contentRendered) {
               Log.println(5, TaskUtils.galleryTag("VideoView"),
                       StringFormatter.concat("updateVideoPlayer, [", id, "] content rendered"));
               this.contentRendered = true;
            }
         }

         // After a release with no output surface, the method returns without creating a player.
         if (this.outputSurface == null && released) {
            Log.println(5, TaskUtils.galleryTag("VideoView"), "updateVideoPlayer, wait for output surface");
            return;
         }

         if (!Objects.equals(this.playerVideoInfo, videoInfo)) {
            this.playerVideoInfo = videoInfo;
            CancellationToken token = CancellationToken.NONE;
            Log.println(5, TaskUtils.galleryTag("VideoView"),
                    "createVideoPlayer, [" + id + "] create video player for video " + videoInfo.getKey());
            // remove takes the saved player out of the map, so only one view can restore it.
            VideoPlayer savedPlayer = (VideoPlayer) players.remove(videoInfo);
            Task task;
            if (savedPlayer != null) {
               Log.println(3, TaskUtils.galleryTag("VideoView"),
                       "createVideoPlayer, restore video player from saved video players");
               // An already succeeded task lets a restored player take the same completion path as
               // a newly created one.
               task = new Task(VideoPlayer.class, null, TaskState.SUCCEEDED, savedPlayer, null);
            } else {
               ExecutorService service = (ExecutorService) createResourceExecutor.getValue();
               // CancellationToken.NONE ties the creation task to no cancellation source.
               task = TaskUtils.runAsync(VideoPlayer.class, service, token, new VideoViewCallback(this, 1));
            }
            task.onComplete(new ThumbnailDecodeCallback(this, videoInfo, 1));
         }
      }
   }

   @Override
   public final void onAttachedToWindow() {
      if (LogConfig.debugEnabled) {
         Log.println(2, TaskUtils.galleryTag("VideoView"), "onAttachedToWindow");
      }
      super.onAttachedToWindow();
      // Recreates the player after reattachment only when none exists and no creation is in
      // flight.
      if (this.videoInfo != null && this.player == null && this.playerVideoInfo == null) {
         this.updateVideoPlayer();
      }
   }

   @Override
   public final void onDetachedFromWindow() {
      VideoOutputView outputView = this.outputView;
      if (outputView != null) {
         Log.println(5, TaskUtils.galleryTag("VideoView"), StringFormatter.appendAndBuild(
                 new StringBuilder("onDetachedFromWindow, ["), instanceId, "] destroy video output view"));
         // Callbacks are cleared before removal so surface teardown caused by the removal does not
         // reach this view.
         outputView.surfaceAvailableCallback = null;
         outputView.surfaceDestroyedCallback = null;
         this.removeView(outputView.view);
      }

      this.outputView = null;
      super.onDetachedFromWindow();
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // Both children fill the whole view.
      int width = right - left;
      int height = bottom - top;
      this.thumbnailView.layout(0, 0, width, height);
      VideoOutputView outputView = this.outputView;
      if (outputView != null) {
         View view = outputView.view;
         if (view != null) {
            view.layout(0, 0, width, height);
         }
      }
   }

   /**
    * Sizes the view from the video's dimensions, swapping width and height when getType() is not a
    * multiple of 180. ExtendedMediaInfo2 and ExtendedMediaInfo3 supply the dimensions, and a zero
    * falls back to the ExoPlayer video size. With no videoInfo the view measures 0 by 0.
    */
   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      MediaInfo2 videoInfo = this.videoInfo;
      if (videoInfo != null) {
         boolean rotated = videoInfo.getType() % 180 != 0;
         VideoPlayer player = this.player;
         Size size = null;
         if (player != null) {
            Object nativePlayer = player.player;
            if (nativePlayer instanceof androidx.media3.exoplayer.ExoPlayer) {
               androidx.media3.exoplayer.ExoPlayer exoPlayer = (androidx.media3.exoplayer.ExoPlayer) nativePlayer;
               androidx.media3.common.VideoSize videoSize = exoPlayer.getVideoSize();
               // ExoPlayer reports a zero size until the real one is known, so zero is not used.
               if (videoSize.width > 0 && videoSize.height > 0) {
                  size = new Size(videoSize.width, videoSize.height);
               }
            }
         }

         boolean isVideoInfo = videoInfo instanceof ExtendedMediaInfo2;
         int width;
         if (isVideoInfo) {
            width = rotated ? ((ExtendedMediaInfo2) videoInfo).getOrientation() : ((ExtendedMediaInfo2) videoInfo).getBitDepth();
         } else if (videoInfo instanceof ExtendedMediaInfo3) {
            width = rotated ? ((ExtendedMediaInfo3) videoInfo).getVideoHeight() : ((ExtendedMediaInfo3) videoInfo).getVideoWidth();
         } else {
            Log.println(5, TaskUtils.galleryTag("VideoView"), "onMeasure, media info is not video info or motion photo info");
            width = 0;
         }

         if (width == 0) {
            width = size != null ? size.getWidth() : 0;
         }

         int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
         float heightScale = 1.0F;
         float widthScale;
         // Integer.MIN_VALUE is MeasureSpec.AT_MOST and 1073741824 is MeasureSpec.EXACTLY: an
         // exact width scales to the spec, an at-most width only shrinks, and an unspecified one
         // keeps scale 1.
         if (widthMode != Integer.MIN_VALUE) {
            if (widthMode == 1073741824) {
               widthScale = (float) View.MeasureSpec.getSize(widthMeasureSpec) / width;
            } else {
               widthScale = 1.0F;
            }
         } else {
            int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            widthScale = availableWidth < width ? (float) availableWidth / width : 1.0F;
         }

         int height;
         if (isVideoInfo) {
            height = rotated ? ((ExtendedMediaInfo2) videoInfo).getBitDepth() : ((ExtendedMediaInfo2) videoInfo).getOrientation();
         } else if (videoInfo instanceof ExtendedMediaInfo3) {
            height = rotated ? ((ExtendedMediaInfo3) videoInfo).getVideoWidth() : ((ExtendedMediaInfo3) videoInfo).getVideoHeight();
         } else {
            Log.println(5, TaskUtils.galleryTag("VideoView"), "onMeasure, media info is not video info or motion photo info");
            height = 0;
         }

         if (height == 0) {
            height = size != null ? size.getHeight() : 0;
         }

         int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
         if (heightMode != Integer.MIN_VALUE) {
            if (heightMode == 1073741824) {
               heightScale = (float) View.MeasureSpec.getSize(heightMeasureSpec) / height;
            }
         } else {
            int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (availableHeight < height) {
               heightScale = (float) availableHeight / height;
            }
         }

         // Keep the aspect ratio unless a dimension is fixed
         if (widthMode != 1073741824 && heightMode != 1073741824) {
            // A 1920 by 1080 video in at-most bounds of 960 by 960 gets scales 0.5 and 0.889, so
            // the minimum 0.5 yields 960 by 540.
            float scale = Math.min(widthScale, heightScale);
            this.setMeasuredDimension(MathUtil.roundToInt(width * scale), MathUtil.roundToInt(height * scale));
            return;
         }

         // With an exact dimension each axis scales on its own, so the aspect ratio can change:
         // 1920 by 1080 in exact bounds of 1000 by 1000 becomes 1000 by 1000.
         this.setMeasuredDimension(MathUtil.roundToInt(width * widthScale), MathUtil.roundToInt(height * heightScale));
         return;
      }

      this.setMeasuredDimension(0, 0);
   }

   public final void setAudioReadyListener(kotlin.jvm.functions.Function1 listener) {
      this.audioReadyListener = listener;
   }

   /**
    * While set, pauseVideo does nothing and updateVideoPlayer may save a playing player instead of
    * closing it.
    */
   public final void setChangingActivityOrientation(boolean changingActivityOrientation) {
      this.changingOrientation = changingActivityOrientation;
   }

   public final void setContentRenderedListener(kotlin.jvm.functions.Function1 listener) {
      this.contentRenderedListener = listener;
   }

   public final void setFallbackColor(int color) {
      if (this.fallbackColor == color) {
         return;
      }
      this.fallbackColor = color;
      this.thumbnailView.setBackgroundColor(color);
   }

   /**
    * Turning lazy mode off expedites a thumbnail decode that updateThumbnail delayed by 500 ms.
    */
   public final void setLazyMode(boolean lazyMode) {
      this.lazyMode = lazyMode;
      if (!lazyMode) {
         ScheduledRunnable task = this.thumbnailTask;
         if (task != null) {
            task.expedite();
         }
      }
   }

   /**
    * The flag is stored even without a player; volume 0 or 1 is applied only to an existing native
    * player.
    */
   public final void setMuted(boolean muted) {
      this.muted = muted;
      VideoPlayer player = this.player;
      if (player != null) {
         float volume = muted ? 0.0F : 1.0F;
         Object nativePlayer = player.player;
         if (nativePlayer instanceof androidx.media3.exoplayer.ExoPlayer) {
            androidx.media3.exoplayer.ExoPlayer exoPlayer = (androidx.media3.exoplayer.ExoPlayer) nativePlayer;
            exoPlayer.setVolume(volume);
            return;
         } else if (nativePlayer instanceof MediaPlayer) {
            ((MediaPlayer) nativePlayer).setVolume(volume, volume);
         }
         return;
      }
   }

   public final void setOpeningVideoFileChangedListener(kotlin.jvm.functions.Function2 listener) {
   }

   /**
    * A new cache triggers updateThumbnail only when a video is set and no thumbnail has been found
    * yet.
    */
   public final void setThumbnailCache(ThumbnailFactory thumbnailCache) {
      if (!Objects.equals(this.thumbnailCache, thumbnailCache)) {
         this.thumbnailCache = thumbnailCache;
         if (thumbnailCache != null && this.videoInfo != null && this.thumbnail == null) {
            this.updateThumbnail();
         }
      }
   }

   public final void setValidContentChangedListener(kotlin.jvm.functions.Function2 listener) {
      this.validContentListener = listener;
   }

   public final void setVideoDimensionChangedListener(kotlin.jvm.functions.Function2 listener) {
      this.dimensionChangedListener = listener;
   }

   /**
    * Ignored once the player has reported its duration; otherwise stored and handed to the player
    * as fallbackDuration.
    */
   public final void setVideoDuration(long duration) {
      if (this.durationReady) {
         Log.println(5, TaskUtils.galleryTag("VideoView"), "setVideoDuration, skip because actual duration is ready");
         return;
      }
      this.videoDuration = duration;
      VideoPlayer player = this.player;
      if (player != null) {
         player.fallbackDuration = duration;
      }
   }

   public final void setVideoDurationReadyListener(kotlin.jvm.functions.Function2 listener) {
      this.durationReadyListener = listener;
   }

   /**
    * updateThumbnail runs before updateVideoPlayer, so the new thumbnail is in place while the
    * player is replaced. Clearing the video also removes and closes the output view. A new info
    * that matches pendingVideoInfo by key and dateModified keeps the current player even though
    * the objects differ. requestLayout follows because onMeasure sizes the view from videoInfo.
    */
   public final void setVideoInfo(MediaInfo2 videoInfo) {
      if (Objects.equals(this.videoInfo, videoInfo)) {
         return;
      }

      if (videoInfo == null) {
         Log.println(3, TaskUtils.galleryTag("VideoView"), "setVideoInfo, clear video");
      } else {
         MediaInfo2 previousVideoInfo = this.videoInfo;
         if (previousVideoInfo == null) {
            Log.println(3, TaskUtils.galleryTag("VideoView"),
                    StringFormatter.concat("setVideoInfo, set video to ", videoInfo.getKey()));
         } else {
            MediaKey previousKey = previousVideoInfo.getKey();
            MediaKey newKey = videoInfo.getKey();
            Log.println(3, TaskUtils.galleryTag("VideoView"),
                    "setVideoInfo, change video from " + previousKey + " to " + newKey);
         }
      }

      this.videoInfo = videoInfo;
      this.updateThumbnail();
      if (videoInfo == null) {
         this.pendingVideoInfo = null;
         this.updateVideoPlayer();
         VideoOutputView outputView = this.outputView;
         if (outputView != null) {
            this.removeView(outputView.view);
            outputView.close();
         }

         this.outputView = null;
      } else {
         MediaInfo2 opened = this.pendingVideoInfo;
         if (opened != null && Objects.equals(opened.getKey(), videoInfo.getKey())) {
            if (opened.getDateModified() == videoInfo.getDateModified()) {
               Log.println(5, TaskUtils.galleryTag("VideoView"), "setVideoInfo, no need to reopen video file");
            } else {
               this.pendingVideoInfo = videoInfo;
               this.updateVideoPlayer();
            }
         } else {
            this.pendingVideoInfo = videoInfo;
            this.updateVideoPlayer();
         }
      }

      this.requestLayout();
   }

   /**
    * Allowed only in state ordinals 2 to 5. Before preparation, or while preparedTask is pending,
    * the position is clamped to the info's duration and stored as initialPosition for
    * onVideoPlayerPrepared; after it, the position is clamped to the player's duration and sought.
    * The thumbnail is then updated and shown or hidden for the new position.
    */
   public final void setVideoPosition(long position) {
      VideoPlayer player = this.player;
      int ordinal = this.videoState.ordinal();
      if (ordinal != 2 && ordinal != 3 && ordinal != 4 && ordinal != 5) {
         Log.println(5, TaskUtils.galleryTag("VideoView"),
                 "setVideoPosition, cannot set position of video in state " + this.videoState);
         return;
      }

      long duration;
      boolean beforePrepared;
      if (player != null && player.state == PlayerState.PREPARED && !this.preparedTask.scheduled) {
         duration = player.getDuration();
         beforePrepared = false;
      } else {
         Log.println(3, TaskUtils.galleryTag("VideoView"),
                 "setVideoPosition, set position of video before video player preparation completed");
         MediaInfo2 info = this.videoInfo;
         long infoDuration;
         if (info instanceof ExtendedMediaInfo2) {
            infoDuration = ((ExtendedMediaInfo2) info).getFrameCount();
         } else if (info instanceof ExtendedMediaInfo3) {
            infoDuration = ((ExtendedMediaInfo3) info).getVideoDuration();
         } else {
            Log.println(5, TaskUtils.galleryTag("VideoView"),
                    "setVideoPosition, media info is not video info or motion photo info");
            infoDuration = 0L;
         }

         // The info's value is capped at Integer.MAX_VALUE.
         duration = Math.min(2147483647L, infoDuration);
         beforePrepared = true;
      }

      long clampedPosition;
      // Clamped to the range 0 to duration: with duration 10000, -5 becomes 0 and 12000 becomes
      // 10000.
      if (position < 0L) {
         clampedPosition = 0L;
      } else if (position >= duration) {
         clampedPosition = duration;
      } else {
         clampedPosition = position;
      }

      if (LogConfig.debugEnabled) {
         Log.println(2, TaskUtils.galleryTag("VideoView"), app.util.StringFormatter.wrapBuilder(clampedPosition, "setVideoPosition, position: ", ", duration: ").append(duration).toString());
      }

      // Only a non-zero position needs the output view, since position 0 can be shown by the
      // thumbnail.
      if (clampedPosition > 0L) {
         this.createVideoOutputView();
      }

      if (beforePrepared) {
         this.initialPosition = clampedPosition;
         ScheduledRunnable updater = this.positionUpdater;
         if (updater != null) {
            updater.post();
         }
      } else {
         // Once the player is prepared, initialPosition is cleared so it is not reported or sought
         // again.
         this.initialPosition = 0L;
         this.seekPending = false;
         ScheduledRunnable updater = this.positionUpdater;
         if (updater != null) {
            updater.cancel();
         }

         if (player != null && player.state == PlayerState.PREPARED && this.videoState == VideoState.PLAYING) {
            player.seekTo(clampedPosition, SeekMode.SEEK_CLOSEST);
         } else {
            VideoState currentState = this.videoState;
            VideoState stoppedState = VideoState.STOPPED;
            boolean wasStopped;
            if (currentState == stoppedState) {
               // Briefly play and pause silently so that a stopped player can seek
               this.reportState = false;

               try {
                  this.playVideo(false);
                  this.pauseVideo();
               } catch (Throwable e) {
                  this.changeVideoState(VideoState.STOPPED);
                  this.reportState = true;
                  if (clampedPosition < this.getVideoDuration() - 500L) {
                     this.changeVideoState(VideoState.PAUSED);
                  }
                  throw e;
               }

               // After the silent play and pause the state returns to STOPPED and becomes PAUSED
               // only more than 500 ms before the end: with duration 10000, position 9000 gives
               // PAUSED and 9600 stays STOPPED.
               this.changeVideoState(stoppedState);
               this.reportState = true;
               if (clampedPosition < this.getVideoDuration() - 500L) {
                  this.changeVideoState(VideoState.PAUSED);
               }

               wasStopped = true;
            } else {
               wasStopped = false;
            }

            if (player != null) {
               // Outside PLAYING the seek uses SEEK_CLOSEST_SYNC instead of SEEK_CLOSEST.
               player.seekTo(clampedPosition, SeekMode.SEEK_CLOSEST_SYNC);
            }

            if (wasStopped) {
               ScheduledRunnable positionUpdater = this.positionUpdater;
               if (positionUpdater != null) {
                  positionUpdater.post();
               }
            }
         }
      }

      this.updateThumbnail();
      VideoPlayer current = this.player;
      boolean hasRenderedFrame = current != null && current.isVideoRendered;
      ImageView thumbnailView = this.thumbnailView;
      // A visible thumbnail is hidden once a frame is rendered or when it is empty; a hidden one
      // is shown again only for position 0, with no rendered frame and a drawable available.
      if (thumbnailView.getVisibility() == 0) {
         VideoPlayer latest = this.player;
         if (latest != null && latest.isVideoRendered || thumbnailView.getDrawable() == null) {
            if (LogConfig.debugEnabled) {
               Log.println(2, TaskUtils.galleryTag("VideoView"), "setVideoPosition, hide thumbnail");
            }
            thumbnailView.setVisibility(8);
         }
      } else if (position == 0L && !hasRenderedFrame && thumbnailView.getDrawable() != null) {
         if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag("VideoView"), "setVideoPosition, show thumbnail");
         }
         thumbnailView.setVisibility(0);
         if (!this.contentRendered) {
            Log.println(5, TaskUtils.galleryTag("VideoView"), StringFormatter.appendAndBuild(
                    new StringBuilder("setVideoPosition, ["), instanceId, "] content rendered"));
            this.contentRendered = true;
         }
      }
   }

   public final void setVideoPositionChangedListener(kotlin.jvm.functions.Function2 listener) {
      this.positionChangedListener = listener;
   }

   /**
    * Posts the updater at once after the flag changes instead of waiting for its next run.
    */
   public final void setVideoPositionUpdatedFrequently(boolean updatedFrequently) {
      this.positionUpdatedFrequently = updatedFrequently;
      ScheduledRunnable updater = this.positionUpdater;
      if (updater != null) {
         updater.post();
      }
   }

   public final void setVideoRenderedListener(kotlin.jvm.functions.Function1 listener) {
      this.renderedListener = listener;
   }

   public final void setVideoStateChangedListener(kotlin.jvm.functions.Function2 listener) {
      this.stateChangedListener = listener;
   }
}

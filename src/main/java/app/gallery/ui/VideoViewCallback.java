/*
 * Handles the VideoView's surface and player events; the action chosen at construction selects the
 * handler. Actions 0–6 cover surface creation, player creation inside a task, render and audio
 * readiness, completion, frame caching and the prepared state, and every other action handles a
 * completed seek. The handlers for completion, frame caching, prepared and seek first check that
 * the player is the view's current one, so events from a replaced player are ignored. State shared
 * across views sits in VideoView's static fields: the active count, the player backend and the
 * cached frame with its key and position.
 */
package app.gallery.ui;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import app.collection.LogConfig;
import app.media2.PlayerState;
import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.media2.PlayerBackend;
import app.media2.VideoOutputView;
import app.media2.VideoPlayer;
import app.task.ScheduledRunnable;
import app.task.TaskContext;

import app.protobuf.Preconditions;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class VideoViewCallback implements Function1 {
    public final int action;
    public final VideoView videoView;

    public VideoViewCallback(VideoView videoView, int action) {
        this.action = action;
        this.videoView = videoView;
    }

    @Override
    public final Object invoke(Object p1) {
        Unit unit = Unit.INSTANCE;
        VideoView view = videoView;
        switch (action) {
            case 0: {
                Surface surface = (Surface) p1;
                Preconditions.checkNotNullParameter(surface, "surface");
                VideoView.activeCount++;
                Log.println(3, TaskUtils.galleryTag("VideoView"), "onVideoSurfaceTextureCreated, [" + view.instanceId + "] count: " + VideoView.activeCount);
                view.outputSurface = surface;
                // If a video is set but there is no player yet, a new one is built, which will use
                // the stored surface. Otherwise the surface is attached to any existing player.
                if (view.videoInfo != null && view.player == null) {
                    view.updateVideoPlayer();
                } else {
                    VideoPlayer player = view.player;
                    if (player != null) {
                        if (LogConfig.debugEnabled) {
                            Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoSurfaceTextureCreated, set video output surface");
                        }

                        // The EXO_PLAYER backend takes the output view; other backends take the
                        // raw Surface.
                        if (VideoView.playerType == PlayerBackend.EXO_PLAYER) {
                            VideoOutputView outputView = view.outputView;
                            player.setOutput(outputView != null ? outputView.view : null);
                        } else {
                            player.setOutput(view.outputSurface);
                        }
                    }
                }

                return unit;
            }
            case 1: {
                TaskContext ctx = (TaskContext) p1;
                Preconditions.checkNotNullParameter(ctx, "control");

                try {
                    // Uses the application context for the player rather than the view's own
                    // context.
                    Context applicationContext = view.getContext().getApplicationContext();
                    Preconditions.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    PlayerBackend backend = VideoView.playerType;
                    ctx.complete(new VideoPlayer(applicationContext, backend));
                } catch (Throwable e) {
                    ctx.fail(e);
                }

                return unit;
            }
            case 2:
                Preconditions.checkNotNullParameter((VideoPlayer) p1, "it");
                view.onVideoRendered();
                return unit;
            case 3:
                Preconditions.checkNotNullParameter((VideoPlayer) p1, "it");
                view.onAudioReady();
                return unit;
            case 4: {
                VideoPlayer player = (VideoPlayer) p1;
                Preconditions.checkNotNullParameter(player, "player");
                if (player.equals(view.player)) {
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoPlayerCompletion, [" + view.instanceId + "]");
                    }

                    int ordinal = view.videoState.ordinal();
                    // Only states with ordinal 4 or 5 are stopped. The frame is cached and the
                    // final position pushed before the state changes to STOPPED.
                    if (ordinal == 4 || ordinal == 5) {
                        view.cacheVideoFrame();
                        ScheduledRunnable updater = view.positionUpdater;
                        if (updater != null) {
                            updater.runNow();
                        }

                        view.changeVideoState(VideoState.STOPPED);
                    }
                }

                return unit;
            }
            case 5: {
                VideoPlayer player = (VideoPlayer) p1;
                Preconditions.checkNotNullParameter(player, "player");
                // Caches a frame only when the shared flag requests one.
                if (player.equals(view.player) && VideoView.frameCachePending) {
                    view.cacheVideoFrame();
                }

                return unit;
            }
            case 6: {
                VideoPlayer player = (VideoPlayer) p1;
                Preconditions.checkNotNullParameter(player, "player");
                if (player.equals(view.player)) {
                    view.onVideoPlayerPrepared();
                }
                return unit;
            }
        }

        VideoPlayer player = (VideoPlayer) p1;
        Preconditions.checkNotNullParameter(player, "player");
        if (player.equals(view.player)) {
            if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoPlayerSeekCompleted, [" + view.instanceId + "]");
            }

            ScheduledRunnable updater = view.positionUpdater;
            if (updater != null) {
                updater.runNow();
            }

            VideoPlayer currentPlayer = view.player;
            // A new frame is cached unless the cached one already belongs to this video at this
            // exact position. Example: a frame cached at 1200 with the player now at 1200 is kept.
            // A seek back to position 0 caches nothing.
            if (currentPlayer != null && currentPlayer.getPosition() > 0L) {
                if (VideoView.cachedFrame != null) {
                    MediaInfo2 videoInfo = view.videoInfo;
                    if (!Preconditions.areEqual(VideoView.cachedFrameKey, videoInfo != null ? videoInfo.getKey() : null)
                            || VideoView.cachedFramePosition != currentPlayer.getPosition()) {
                        view.cacheVideoFrame();
                    }
                } else {
                    view.cacheVideoFrame();
                }
            }

            VideoPlayer latestPlayer = view.player;
            // The thumbnail is hidden only when the player is prepared and more than 500 before
            // its end. With a duration of 10000, a position of 9600 fails the 9500 limit and the
            // thumbnail stays. It must also be visible, with no seek pending or the video playing.
            if (latestPlayer != null && latestPlayer.state == PlayerState.PREPARED && latestPlayer.getPosition() < latestPlayer.getDuration() - 500L) {
                ImageView thumbnailView = view.thumbnailView;
                if (thumbnailView.getVisibility() == 0 && (!view.seekPending || view.videoState == VideoState.PLAYING)) {
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoPlayerSeekCompleted, hide thumbnail");
                    }

                    thumbnailView.setVisibility(8);
                }
            }

            // Cleared on every seek completion from the current player, whether or not the
            // thumbnail was hidden.
            view.seekPending = false;
        }

        return unit;
    }
}

/*
 * Forwards ExoPlayer events into a VideoPlayer. It sets the player's one-shot audio-ready and
 * duration-ready flags, runs a deferred seek and the seek-completion handshake, detects the end of
 * playback, and calls the player's optional callbacks, skipping any that are null. Completing a
 * seek needs two events, the ready state and a rendered frame. onPlaybackStateChanged and
 * onRenderedFirstFrame each clear their own flag and schedule seekRunner only if the other flag is
 * already clear. An error sets VideoPlayer.state to NONE, and the end of loading moves PREPARING
 * to PREPARED.
 */
package app.media2;

import android.util.Log;
import android.util.Size;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.VideoViewCallback;
import app.gallery.ui.VideoViewListener;

import app.util.StringFormatter;

public final class VideoPlayerListener implements androidx.media3.common.Player.Listener {

    public final VideoPlayer videoPlayer;
    public final androidx.media3.exoplayer.ExoPlayer exoPlayer;

    public VideoPlayerListener(VideoPlayer videoPlayer, androidx.media3.exoplayer.ExoPlayer exoPlayer) {
        this.videoPlayer = videoPlayer;
        this.exoPlayer = exoPlayer;
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        VideoPlayer videoPlayer = this.videoPlayer;
        androidx.media3.exoplayer.ExoPlayer exoPlayerImpl = this.exoPlayer;
        if (!videoPlayer.audioReady) {
            if (exoPlayerImpl.getAudioFormat() != null) {
                String tag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag("VideoPlayer"), "onPlaybackStateChanged, audio ready");
                videoPlayer.audioReady = true;
                VideoViewCallback videoViewCallback = videoPlayer.onAudioReady;
                if (videoViewCallback != null) {
                    videoViewCallback.invoke(videoPlayer);
                }
            }
        }
        if (!videoPlayer.durationReady) {
            long duration = exoPlayerImpl.getDuration();
            // -9223372036854775807 is media3's C.TIME_UNSET, which getDuration returns while the
            // duration is unknown.
            if (duration != -9223372036854775807L) {
                String tag = LogConfig.TAG;
                String tag2 = TaskUtils.galleryTag("VideoPlayer");
                String message = StringFormatter.concat("onPlaybackStateChanged, duration ready: ", duration);
                if (message == null) {
                    message = "null";
                } else {
                    message.toString();
                }
                Log.println(5, tag2, message);
                videoPlayer.durationReady = true;
                VideoViewListener videoViewListener = videoPlayer.onDurationReady;
                if (videoViewListener != null) {
                    videoViewListener.invoke(videoPlayer, duration);
                }
            }
        }
        // States follow media3's Player constants: 1 idle, 2 buffering, 3 ready, 4 ended. Any
        // other value is logged at warning priority.
        if (i == 3) {
            String tag = LogConfig.TAG;
            if (LogConfig.verbose) {
                Log.println(2, TaskUtils.galleryTag("VideoPlayer"), "onPlaybackStateChanged, STATE_READY");
            }
            // A pending position of 0 or more is a seek requested before the player was ready. It
            // starts now with the stored seek parameters and its target saved in
            // seekTargetPosition, and the pending value is reset to -1 so it runs only once.
            if (videoPlayer.pendingSeekPosition >= 0) {
                if (LogConfig.verbose) {
                    String message = StringFormatter.concat("onPlaybackStateChanged, continue seeking to ", videoPlayer.pendingSeekPosition);
                    if (message != null) {
                        message.toString();
                    } else {
                        message = "null";
                    }
                    Log.println(2, TaskUtils.galleryTag("VideoPlayer"), message);
                }
                videoPlayer.isSeeking = true;
                videoPlayer.seekTargetPosition = videoPlayer.pendingSeekPosition;
                exoPlayerImpl.setSeekParameters(videoPlayer.seekParameters);
                exoPlayerImpl.seekTo(videoPlayer.pendingSeekPosition);
                videoPlayer.pendingSeekPosition = -1;
            } else {
                // Playback counts as complete when the duration equals either the current position
                // or the last seek target, as after a seek to the very end. The player is then
                // paused and onCompletion fires.
                if (exoPlayerImpl.getDuration() == exoPlayerImpl.getCurrentPosition() || exoPlayerImpl.getDuration() == videoPlayer.seekTargetPosition) {
                    exoPlayerImpl.setPlayWhenReady(false);
                    VideoViewCallback videoViewCallback = videoPlayer.onCompletion;
                    if (videoViewCallback != null) {
                        videoViewCallback.invoke(videoPlayer);
                    }
                }
                // A seek finishes only once both the ready state and a rendered frame have
                // arrived. Whichever event comes second schedules the seek runner.
                if (videoPlayer.seekWaitingForFrame) {
                    videoPlayer.seekWaitingForFrame = false;
                    if (!videoPlayer.isSeeking) {
                        if (LogConfig.verbose) {
                            Log.println(2, TaskUtils.galleryTag("VideoPlayer"), "onPlaybackStateChanged, complete seeking");
                        }
                        videoPlayer.seekRunner.schedule(0L);
                    } else {
                        if (LogConfig.verbose) {
                            Log.println(2, TaskUtils.galleryTag("VideoPlayer"), "onPlaybackStateChanged, wait for rendering video frame");
                        }
                    }
                }
            }
        } else if (i == 4) {
            String tag = LogConfig.TAG;
            if (LogConfig.verbose) {
                Log.println(2, TaskUtils.galleryTag("VideoPlayer"), "onPlaybackStateChanged, STATE_ENDED");
            }
            // setPlayWhenReady(false) leaves the player paused at the end, so a later ready state
            // does not resume playback by itself.
            exoPlayerImpl.setPlayWhenReady(false);
            VideoViewCallback videoViewCallback = videoPlayer.onCompletion;
            if (videoViewCallback != null) {
                videoViewCallback.invoke(videoPlayer);
            }
        } else if (i != 1) {
            if (i != 2) {
                String tag = LogConfig.TAG;
                String tag2 = TaskUtils.galleryTag("VideoPlayer");
                String message = app.util.StringFormatter.prefixed(i, "onPlaybackStateChanged, ");
                if (message != null) {
                    message.toString();
                } else {
                    message = "null";
                }
                Log.println(5, tag2, message);
            } else {
                String tag = LogConfig.TAG;
                if (LogConfig.verbose) {
                    Log.println(2, TaskUtils.galleryTag("VideoPlayer"), "onPlaybackStateChanged, STATE_BUFFERING");
                }
            }
        } else {
            String tag = LogConfig.TAG;
            if (LogConfig.verbose) {
                Log.println(2, TaskUtils.galleryTag("VideoPlayer"), "onPlaybackStateChanged, STATE_IDLE");
            }
        }
    }

    @Override
    public final void onVideoSizeChanged(androidx.media3.common.VideoSize videoSize) {
        app.protobuf.Preconditions.g(videoSize, "videoSize");
        int width = videoSize.width;
        if (width > 0) {
            int height = videoSize.height;
            if (height > 0) {
                VideoPlayer videoPlayer = this.videoPlayer;
                VideoViewListener videoViewListener = videoPlayer.onVideoSizeChanged;
                if (videoViewListener != null) {
                    videoViewListener.invoke(videoPlayer, new Size(width, height));
                }
            }
        }
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
        if (!isLoading) {
            VideoPlayer videoPlayer = this.videoPlayer;
            VideoViewCallback videoViewCallback = videoPlayer.onLoadingFinished;
            if (videoViewCallback != null) {
                videoViewCallback.invoke(videoPlayer);
            }
            if (videoPlayer.state == PlayerState.PREPARING) {
                videoPlayer.state = PlayerState.PREPARED;
                VideoViewCallback videoViewCallback2 = videoPlayer.onPrepared;
                if (videoViewCallback2 != null) {
                    videoViewCallback2.invoke(videoPlayer);
                }
            }
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        String tag = LogConfig.TAG;
        if (LogConfig.verbose) {
            androidx.media3.exoplayer.ExoPlayer exoPlayerImpl = this.exoPlayer;
            String tag2 = TaskUtils.galleryTag("VideoPlayer");
            String message = StringFormatter.concat("onRenderedFirstFrame, position: ", exoPlayerImpl.getCurrentPosition());
            if (message == null) {
                message = "null";
            } else {
                message.toString();
            }
            Log.println(2, tag2, message);
        }
        VideoPlayer videoPlayer = this.videoPlayer;
        videoPlayer.setVideoRendered(true);
        if (videoPlayer.isSeeking) {
            videoPlayer.isSeeking = false;
            // If onPlaybackStateChanged has already cleared seekWaitingForFrame, this frame is the
            // last event needed, and seekRunner is scheduled with no delay.
            if (!videoPlayer.seekWaitingForFrame) {
                if (LogConfig.verbose) {
                    Log.println(2, TaskUtils.galleryTag("VideoPlayer"), "onRenderedFirstFrame, complete seeking");
                }
                videoPlayer.seekRunner.schedule(0L);
            } else {
                if (LogConfig.verbose) {
                    Log.println(2, TaskUtils.galleryTag("VideoPlayer"), "onRenderedFirstFrame, wait for seeking complete");
                }
            }
        }
    }

    @Override
    public final void onPlayerError(androidx.media3.common.PlaybackException playbackError) {
        app.protobuf.Preconditions.g(playbackError, "error");
        VideoPlayer videoPlayer = this.videoPlayer;
        PlayerState playbackState = PlayerState.NONE;
        videoPlayer.state = playbackState;
        VideoViewListener videoViewListener = videoPlayer.onError;
        if (videoViewListener != null) {
            String message = playbackError.getMessage();
            videoViewListener.invoke(videoPlayer, "errorCode: " + playbackError.errorCode + ", message: " + message);
        }
    }
}

package app.gallery.ui;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.task.ScheduledRunnable;
import app.util.MathUtil;

import com.taltato.gallery.view.MediaView;

/**
 * Drives the video seek bar of a filmstrip page: dragging seeks the video, pauses it while the
 * finger is down and resumes it afterwards, and keeps the controls shown until 3 s after release.
 * (SeekBarChangeHandler kind 0 does the same; that class stays out of the build for the copied
 * preference internals of its other kind.)
 */
public final class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final FilmstripMediaInfoItemViewHolder holder;

    public VideoSeekBarListener(FilmstripMediaInfoItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        FilmstripMediaInfoItemViewHolder holder = this.holder;
        if (fromUser) {
            // Progress counts steps of 100, so progress 25 seeks to 2500.
            long newVideoPosition = MathUtil.roundToLong(progress * 100.0f);
            MediaView mediaView = holder.mediaView;
            mediaView.setVideoPosition(newVideoPosition);
            long currentVideoPosition = mediaView.getVideoPosition();
            // A haptic tick is given when the seek lands exactly on the start or the end.
            if (currentVideoPosition == 0 || currentVideoPosition == mediaView.getVideoDuration()) {
                View bar = holder.seekBar;
                if (bar != null) {
                    bar.performHapticFeedback(26);
                }
            }
            holder.updateVideoProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        FilmstripMediaInfoItemViewHolder holder = this.holder;
        MediaView mediaView = holder.mediaView;
        VideoState currentVideoState = mediaView.getVideoState();
        // The state at touch start is kept so stop tracking knows whether to resume playback.
        holder.seekStartVideoState = currentVideoState;
        if (currentVideoState == VideoState.PLAYING) {
            Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "onVideoSeekBarStartTrackingTouch, pause video");
            mediaView.restartVideo();
        }
        // Any pending auto-hide is cancelled so the controls stay visible during the drag.
        ScheduledRunnable request = holder.autoHideControlsTask;
        if (request != null) {
            request.cancel();
        }
        holder.setSeekBarThumbAlpha(0x0, 0xFF, true);
        holder.seekingVideo = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        FilmstripMediaInfoItemViewHolder holder = this.holder;
        if (holder.seekStartVideoState == VideoState.PLAYING) {
            Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "onVideoSeekBarStopTrackingTouch, play video");
            holder.mediaView.toggleVideoPlayback(false);
        }
        // The saved state is cleared so a later stop without a start does not resume playback.
        holder.seekStartVideoState = null;
        holder.seekingVideo = false;
        ScheduledRunnable request = holder.autoHideControlsTask;
        if (request == null) {
            request = new ScheduledRunnable(new ControlsHideAction(holder, 0));
            holder.autoHideControlsTask = request;
        }
        // Controls are scheduled to hide 3000 ms after release; postIfAbsent keeps an already
        // pending request as is.
        request.postIfAbsent(3000L);
    }
}

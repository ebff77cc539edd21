/*
 * Handles seek bar events for two kinds of target, chosen by kind, with target cast to match. For
 * a filmstrip video, starting a drag remembers whether the video was playing, pauses it, cancels
 * auto-hide of the controls and marks the bar as tracking; each user move seeks the video;
 * releasing resumes playback if it had been playing and re-arms auto-hide. For a
 * SeekBarPreference, the bar's progress plus the preference's minimum becomes the value, written
 * on every move when updates are continuous, otherwise only when the drag ends. trackingTouch
 * carries the drag state between these callbacks for preferences.
 */
package app.gallery.ui;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.SeekBarPreference;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.task.ScheduledRunnable;
import app.util.MathUtil;

import com.taltato.gallery.view.MediaView;

// kind 0 drives the filmstrip video seek bar, any other kind a SeekBarPreference
public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

    /**
     * Fixed at construction; decides how target is cast in every callback.
     */
    public final int kind;
    public final Object target;
    // Whether the user is dragging the preference's bar (set by the tracking callbacks below).
    public boolean trackingTouch;

    public SeekBarChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0: {
                FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) this.target;
                holder.getClass();
                if (fromUser) {
                    // Each progress step is 100 position units: progress 25 seeks to 2500.
                    long newVideoPosition = MathUtil.roundToLong(progress * 100.0f);
                    MediaView mediaView = holder.mediaView;
                    mediaView.setVideoPosition(newVideoPosition);
                    // The position is read back after the seek, and the haptic pulse fires only
                    // when it lands exactly on 0 or on the duration.
                    long currentVideoPosition = mediaView.getVideoPosition();
                    if (currentVideoPosition == 0 || currentVideoPosition == mediaView.getVideoDuration()) {
                        View seekBar2 = holder.seekBar;
                        if (seekBar2 != null) {
                            seekBar2.performHapticFeedback(26);
                        }
                    }

                    // Runs only for user moves, so progress set from code does not seek the video.
                    holder.updateVideoProgress();
                }
                break;
            }
            default: {
                SeekBarPreference seekBarPreference = (SeekBarPreference) this.target;
                // Commits on every user move when updates are continuous, or on a move made
                // outside a drag; a drag with continuous updates off only refreshes the label in
                // the else branch.
                if (fromUser && (seekBarPreference.getUpdatesContinuously() || !trackingTouch)) {
                    int minValue = seekBarPreference.getMin();
                    // Example: minimum 10 and progress 5 give value 15.
                    int progressValue = seekBar.getProgress() + minValue;
                    if (progressValue != seekBarPreference.getValue()) {
                        seekBarPreference.setValue(progressValue);
                    }
                } else {
                    // Covers changes made by code and drags that commit later, so the label shows
                    // the live value without storing it.
                    int fallbackProgressValue = seekBarPreference.getMin() + progress;
                    TextView textView = ((View) seekBar.getParent()).findViewById(androidx.preference.R.id.seekbar_value);
                    if (textView != null) textView.setText(String.valueOf(fallbackProgressValue));
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0: {
                FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) this.target;
                MediaView mediaView = holder.mediaView;
                VideoState currentVideoState = mediaView.getVideoState();
                // Saved before pausing, so onStopTrackingTouch can tell whether to resume.
                holder.seekBarDrawableListener = currentVideoState;
                if (currentVideoState == VideoState.PLAYING) {
                    String logSetting = LogConfig.showLogToLogcat;
                    Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "onVideoSeekBarStartTrackingTouch, pause video");
                    holder.pause();
                }

                // Cancelled so the controls cannot hide while the user drags.
                ScheduledRunnable request = holder.autoHideControlsTask;
                if (request != null) {
                    request.cancel();
                }

                holder.setControlsAlpha(0x0, 0xFF, true);
                holder.setSeekBarTracking(true);
                break;
            }
            default: {
                trackingTouch = true;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0: {
                FilmstripMediaInfoItemViewHolder holder = (FilmstripMediaInfoItemViewHolder) this.target;
                if (holder.seekBarDrawableListener == VideoState.PLAYING) {
                    String logSetting = LogConfig.showLogToLogcat;
                    Log.println(Log.WARN, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "onVideoSeekBarStopTrackingTouch, play video");

                    // Resumes only when the state saved at drag start was PLAYING; a paused video
                    // stays paused after seeking.
                    holder.mediaView.toggleVideoPlayback(false);
                }

                // Cleared so the next drag starts from a fresh saved state.
                holder.seekBarDrawableListener = null;
                holder.setSeekBarTracking(false);

                ScheduledRunnable request = holder.autoHideControlsTask;
                if (request == null) {
                    // Created on the first release and reused after that.
                    request = new ScheduledRunnable(new ControlsHideAction(holder, 0));
                    holder.autoHideControlsTask = request;
                }

                // Starts the auto-hide countdown again with a delay of 3000 once the drag is over.
                request.postIfAbsent(3000L);
                break;
            }
            default: {
                SeekBarPreference seekBarPreference = (SeekBarPreference) this.target;
                // Cleared before the value is written, ending the drag for onProgressChanged.
                trackingTouch = false;
                int progress = seekBar.getProgress();
                int mMin = seekBarPreference.getMin();
                if (progress + mMin != seekBarPreference.getValue()) {
                    // The value is stored on release whether or not updates were continuous during
                    // the drag.
                    int progressValue = seekBar.getProgress() + mMin;
                    if (progressValue != seekBarPreference.getValue()) {
                        seekBarPreference.setValue(progressValue);
                    }
                }
            }
        }
    }
}

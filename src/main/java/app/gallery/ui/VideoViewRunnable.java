/*
 * Runs one deferred VideoView job, picked by taskId. Ids 0 to 2 notify the rendered listener once
 * a frame is rendered and the thumbnail has a drawable. Id 3 finishes preparation if a player
 * exists. Id 4 is a rendering timeout. Any other id reports the playback position and, while
 * playing, schedules the view's position updater again.
 */
package app.gallery.ui;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.task.ScheduledRunnable;

import app.protobuf.Preconditions;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class VideoViewRunnable implements Runnable {
	public final int taskId;
	public final VideoView videoView;

	public VideoViewRunnable(VideoView videoView, int taskId) {
		this.taskId = taskId;
		this.videoView = videoView;
	}

	@Override
	public final void run() {
		VideoView view = videoView;
		Function1 listener;
		switch (this.taskId) {
			case 0:
				// Both the rendered flag and a thumbnail drawable are needed; if either is
				// missing, the run does nothing.
				if (view.contentRendered && view.thumbnailView.getDrawable() != null) {
					listener = view.contentRenderedListener;
					if (listener != null) {
						listener.invoke(view);
					}
				}
				return;
			case 1:
				if (view.contentRendered && view.thumbnailView.getDrawable() != null) {
					listener = view.contentRenderedListener;
					if (listener != null) {
						listener.invoke(view);
					}
				}
				return;
			case 2:
				if (view.contentRendered && view.thumbnailView.getDrawable() != null) {
					listener = view.contentRenderedListener;
					if (listener != null) {
						listener.invoke(view);
					}
				}
				return;
			case 3:
				if (view.player != null) {
					view.onVideoPlayerPrepared();
				}
				return;
			case 4:
				int ordinal = view.videoState.ordinal();
				// Ordinals 4 and 5 are PLAYING and PAUSED; in any other state the timeout is
				// ignored.
				if (ordinal == 4 || ordinal == 5) {
					Log.println(6, TaskUtils.galleryTag("VideoView"), "onVideoRenderingTimeout, [" + view.instanceId + "]");
					if (!view.contentRendered) {
						Log.println(5, TaskUtils.galleryTag("VideoView"), "onVideoRenderingTimeout, content rendered");
						// The flag is set before notifying, so a repeated timeout finds it true
						// and does not fire the listener twice.
						view.contentRendered = true;
						listener = view.contentRenderedListener;
						if (listener != null) {
							listener.invoke(view);
						}
					}
				}
				return;
			default:
				long videoPosition = view.getVideoPosition();
				if (LogConfig.debugEnabled) {
					Log.println(3, TaskUtils.galleryTag("VideoView"), "Video position: " + videoPosition);
				}

				// At position 0, a view with no thumbnail yet asks for one.
				if (videoPosition == 0L && view.thumbnail == null) {
					view.updateThumbnail();
				}

				// While playing, small moves are held back until they add up to 333 ms since the
				// last report. For example, last 1000 and now 1200 skips, while now 1400 reports.
				// Frequent mode or any state other than PLAYING reports every time.
				if (view.positionUpdatedFrequently || Math.abs(view.lastReportedPosition - videoPosition) >= 333L || view.videoState != VideoState.PLAYING) {
					view.lastReportedPosition = videoPosition;
					Function2 positionListener = view.positionChangedListener;
					if (positionListener != null) {
						positionListener.invoke(view, videoPosition);
					}
				}

				if (view.videoState == VideoState.PLAYING) {
					// The delay is recomputed from a fresh position read. For example, at position
					// 100, 100 % 33 = 1 gives 33 ms, landing at 133, just past the step at 132.
					ScheduledRunnable updater = view.positionUpdater;
					// Playing without an updater throws here.
					Preconditions.checkNotNull(updater);
					// Next update lands just after the next 33 ms step of the playback position.
					updater.schedule(34 - view.getVideoPosition() % 33);
				}
				return;
		}

    }
}

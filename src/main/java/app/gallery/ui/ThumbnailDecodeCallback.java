/*
 * Handles a finished task for a VideoView, with the job chosen by taskId. Id 0 takes the decoded
 * video thumbnail: on success it stores the thumbnail and clears the snapshot task. Only when the
 * view is at its start position does it show the image, marking content rendered once and posting
 * a VideoViewRunnable of kind 1. A faulted task is only logged. Every other id hands the task to
 * VideoView.onPlayerCreated.
 */
package app.gallery.ui;

import android.util.Log;

import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.media2.ThumbnailSource2;
import app.task.Task;
import app.util.BitmapUtil;

import app.protobuf.Preconditions;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class ThumbnailDecodeCallback implements Function1 {
	public final int taskId;
	public final VideoView videoView;
	public final MediaInfo2 item;

	public ThumbnailDecodeCallback(VideoView videoView, MediaInfo2 item, int taskId) {
		this.taskId = taskId;
		this.videoView = videoView;
		this.item = item;
	}

	@Override
	public final Object invoke(Object p1) {
		Unit unit = Unit.INSTANCE;
		MediaInfo2 item = this.item;
		VideoView view = this.videoView;
		Task task = (Task) p1;
		switch (taskId) {
			case 0:
				Preconditions.checkNotNullParameter(task, "it");
				if (task.isSucceeded()) {
					Log.println(3, TaskUtils.galleryTag("VideoView"), "updateThumbnail, complete decoding thumbnail of video " + item.getKey());
					view.snapshotTask = null;
					ThumbnailSource2 thumbnail = (ThumbnailSource2) task.getResult();
					view.thumbnail = thumbnail;
					// Away from the start position, the thumbnail is kept but not shown, so the
					// current frame is not replaced.
					if (view.atStartPosition) {
						view.thumbnailView.setImageDrawable(thumbnail != null ? BitmapUtil.toDrawable(thumbnail, 3) : null);
						// The contentRendered flag makes the post happen once per rendering,
						// however many decodes finish.
						if (!view.contentRendered) {
							Log.println(5, TaskUtils.galleryTag("VideoView"), "updateThumbnail, content rendered");
							view.contentRendered = true;
							Preconditions.getHandler().post(new VideoViewRunnable(view, 1));
						}
					}
				} else if (task.isFaulted()) {
					Log.println(6, TaskUtils.galleryTag("VideoView"), "updateThumbnail, failed to decode thumbnail of video " + item.getKey());
				}
				return unit;
			default:
				VideoView.onPlayerCreated(view, item, task);
				return unit;
		}
	}
}

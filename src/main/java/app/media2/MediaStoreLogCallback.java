/*
 * Logs the outcome of a finished task under the gallery tag for MediaStoreMediaSource. Kind 0
 * reports a media move from a source to a target; kind 1 reports an action applied to a media.
 * Success is logged at priority 3 (debug); failure and cancellation are logged at priority 5
 * (warn).
 */
package app.media2;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.task.Task;
import app.util.StringFormatter;

public final class MediaStoreLogCallback implements kotlin.jvm.functions.Function1 {

	// 0: logs a move, 1: logs a hidden state change
	public final int kind;

	/**
	 * The media id, printed in every message of both kinds.
	 */
	public final long mediaId;

	public final String sourceOrAction;

	public final String target;

	public MediaStoreLogCallback(long mediaId, String source, String target) {
		kind = 0;
		this.mediaId = mediaId;
		sourceOrAction = source;
		this.target = target;
	}

	/**
	 * The argument order differs from the move constructor (action comes before id), and that
	 * order is what tells the two constructors apart.
	 */
	public MediaStoreLogCallback(String action, long mediaId, String target) {
		kind = 1;
		sourceOrAction = action;
		this.mediaId = mediaId;
		this.target = target;
	}

	@Override
	public final Object invoke(Object obj) {
		String missingMessage = null;
		String message = "null";
		switch (kind) {
			case 0: {
				long id = mediaId;
				String source = sourceOrAction;
				String destination = target;
				Task task = (Task) obj;
				app.protobuf.Preconditions.g(task, "it");
				// States are checked in the order success, fault, cancellation; a task in none of
				// these logs nothing in this branch.
				if (task.isSucceeded()) {
					String tag = LogConfig.TAG;
					String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
					String text = "moveMediaAsyncImpl, complete moving media " + id + " from '" + source + "' to '" + destination
							+ "'";
					if (text != null) {
						String value = text.toString();
						if (value != null) {
							message = value;
						}
					}
					Log.println(3, logTag, message);
				} else if (task.isFaulted()) {
					String tag = LogConfig.TAG;
					String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
					Throwable error = task.error;
					// A fault with no Throwable still logs, because concatenating the null
					// missingMessage appends the text "null".
					String text = "moveMediaAsyncImpl, failed to move media " + id + " from '" + source + "' to '" + destination
							+ "': " + (error != null ? error.getMessage() : missingMessage);
					if (text != null) {
						String value = text.toString();
						if (value != null) {
							message = value;
						}
					}
					Log.println(5, logTag, message);
				} else if (task.cancellationToken.cancelled) {
					String tag = LogConfig.TAG;
					String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
					// The cancellation text is built from the id and the two fragments by
					// StringFormatter.h.
					String text = StringFormatter.h(id, "moveMediaAsyncImpl, moving media ", " has been cancelled");
					if (text != null) {
						String value = text.toString();
						if (value != null) {
							message = value;
						}
					}
					Log.println(5, logTag, message);
				}
				return kotlin.Unit.INSTANCE;
			}
			default: {
				String action = sourceOrAction;
				long id = mediaId;
				String destination = target;
				Task task = (Task) obj;
				app.protobuf.Preconditions.g(task, "it");
				if (task.isSucceeded()) {
					String tag = LogConfig.TAG;
					String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
					String text = "setDrareViaAsyncImpl, complete " + action + " media " + id + " to '" + destination + "'";
					if (text != null) {
						String value = text.toString();
						if (value != null) {
							message = value;
						}
					}
					Log.println(3, logTag, message);
				} else if (task.isFaulted()) {
					String tag = LogConfig.TAG;
					String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
					Throwable error = task.error;
					String text = "setDrareViaAsyncImpl, failed " + action + " media " + id + " to '" + destination + "': "
							+ (error != null ? error.getMessage() : missingMessage);
					if (text != null) {
						String value = text.toString();
						if (value != null) {
							message = value;
						}
					}
					Log.println(5, logTag, message);
				} else {
					String tag = LogConfig.TAG;
					String logTag = TaskUtils.galleryTag("MediaStoreMediaSource");
					String text = "setDrareViaAsyncImpl, " + action + " media " + id + " has been cancelled";
					if (text != null) {
						String value = text.toString();
						if (value != null) {
							message = value;
						}
					}
					Log.println(5, logTag, message);
				}
				return kotlin.Unit.INSTANCE;
			}
		}
	}
}

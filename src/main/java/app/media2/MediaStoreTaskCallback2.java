/*
 * Task-completion callback that logs the outcome of a media-store operation on one media id and
 * returns Unit. The kind chosen at construction selects the message set: 0 for restoring from the
 * trash bin, 1 for moving to the trash bin, and any other value for deletion. Each branch sorts
 * the task into succeeded, failed or otherwise cancelled, and logs at debug, error or warn
 * priority under a tag built from "MediaStoreMediaSource". It keeps no state beyond its two final
 * fields.
 */
package app.media2;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.task.Task;
import app.util.StringFormatter;

public final class MediaStoreTaskCallback2 implements kotlin.jvm.functions.Function1 {

	/**
	 * Any value other than 0 or 1 falls into the deletion branch.
	 */
	public final int kind;
	/**
	 * Embedded in every log message this callback writes.
	 */
	public final long mediaId;

	public MediaStoreTaskCallback2(long id, int kind) {
		this.kind = kind;
		this.mediaId = id;
	}

	@Override
	public final Object invoke(Object obj2) {
		// When the task has no error, the null here is concatenated as the text "null".
		String noMessage = null;
		// Logged as-is if the built text is null.
		String msg = "null";
		switch (kind) {
			case 0:
				{
					long mediaId = this.mediaId;
					Task task = (Task) obj2;
					// Success is tested first and then failure, so every remaining state is
					// reported as a cancellation.
					if (task.isSucceeded()) {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						String text = StringFormatter.surround(mediaId, "restoreMediaAsyncImpl, media ", " has been restored from trash bin");
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						// Priority 3 is Log.DEBUG. Success is logged at debug level in all three
						// branches.
						Log.println(3, tag, msg);
					} else if (task.isFailed()) {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						Throwable error = task.error;
						// For media 42 with error message "io" this yields "restoreMediaAsyncImpl,
						// failed to restore media 42 from trash bin: io".
						String text = "restoreMediaAsyncImpl, failed to restore media " + mediaId + " from trash bin: "
								+ (error != null ? error.getMessage() : noMessage);
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						// Priority 6 is Log.ERROR.
						Log.println(6, tag, msg);
					} else {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						String text = StringFormatter.surround(mediaId, "restoreMediaAsyncImpl, restoring media ", " has been cancelled");
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						// Priority 5 is Log.WARN.
						Log.println(5, tag, msg);
					}
					// Function1 must return a value, so Unit stands in for "no result".
					return kotlin.Unit.INSTANCE;
				}
			case 1:
				{
					long mediaId = this.mediaId;
					Task task = (Task) obj2;
					if (task.isSucceeded()) {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						String text = StringFormatter.surround(mediaId, "deleteMediaAsyncImpl, media ", " has been moved to trash bin");
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						Log.println(3, tag, msg);
					} else if (task.isFailed()) {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						Throwable error = task.error;
						// A missing error, or an error whose getMessage() is null, ends the text
						// with "null".
						String text = "deleteMediaAsyncImpl, failed to move media " + mediaId + " to trash bin: "
								+ (error != null ? error.getMessage() : noMessage);
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						Log.println(6, tag, msg);
					} else {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						String text = StringFormatter.surround(mediaId, "deleteMediaAsyncImpl, deleting media ", " has been cancelled");
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						Log.println(5, tag, msg);
					}
					return kotlin.Unit.INSTANCE;
				}
			default:
				{
					Task task = (Task) obj2;
					boolean succeeded = task.isSucceeded();
					long mediaId = this.mediaId;
					if (succeeded) {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						String text = StringFormatter.concat("deleteMediaAsyncImpl, complete deleting media ", mediaId);
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						Log.println(3, tag, msg);
					} else if (task.isFailed()) {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						// Unlike the other two failure branches, this message leaves out the
						// task's error.
						String text = StringFormatter.concat("deleteMediaAsyncImpl, failed to delete media ", mediaId);
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						Log.println(6, tag, msg);
					} else {
						String tagPrefix = LogConfig.tagPrefix;
						String tag = TaskUtils.buildTag("MediaStoreMediaSource");
						String text = StringFormatter.surround(mediaId, "deleteMediaAsyncImpl, deleting media ", " has been cancelled");
						if (text != null) {
							String textString = text.toString();
							if (textString != null) {
								msg = textString;
							}
						}
						// This cancellation is logged at debug priority (3), whereas the other two
						// branches log cancellation at warn priority (5).
						Log.println(3, tag, msg);
					}
					return kotlin.Unit.INSTANCE;
				}
		}
	}
}

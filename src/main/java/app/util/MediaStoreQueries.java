package app.util;

import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.ArrayList;
import java.util.Arrays;

import app.collection.TaskUtils;
import app.media2.HidingMediaTask;
import app.media2.BaseMediaInfo;
import app.media2.MediaInfo2;
import app.media2.MediaStoreLogCallback;
import app.media2.SetDrareViaTask;
import app.naming.NameGenerator;
import app.protobuf.Preconditions;
import app.util.StringFormatter;
import app.text.StringUtils;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskPriority;

/** Query and hiding helpers for {@link MediaStoreMediaSource}. */
public abstract class MediaStoreQueries {

  /**
   * Adds the selection and arguments matching the files in the hidden media directory to the
   * query arguments.
   *
   * @param partialQueryArgs Query arguments to be extended.
   */
  public static final void applyQueryArgs(
          MediaStoreMediaSource source, Bundle partialQueryArgs) {
    // Clause is ((path LIKE ? AND name LIKE ?) OR (existing)); the opening paren stays open until
    // the existing selection or the closing paren is appended.
    StringBuilder builder =
            new StringBuilder()
                    .append("(")
                    .append("(")
                    .append(MediaStore.MediaColumns.RELATIVE_PATH)
                    .append(" LIKE ? AND ") // aquheSelection
                    .append(MediaStore.MediaColumns.DISPLAY_NAME)
                    .append(" LIKE ?")
                    .append(")");

    // Use original SQL slection.
    String sqlSelection =
            partialQueryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
    if (sqlSelection != null) {
      // With an existing selection, the enclosed text is expected to supply the outer closing
      // paren.
      builder.append(" OR ").append(StringUtils.enclose(sqlSelection, "("));
    } else {
      builder.append(")");
    }

    String selection = builder.toString();
    // Builder is not used after this; its text is already in selection.
    StringFormatter.clear(builder);

    partialQueryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);

    // Set the hidden media directory and the file name pattern as query arguments.
    String aquheName = (String) source.videoStateHolder.get();

    // Builds the path pattern from the hidden directory name and "%".
    String aquheSelection = app.util.StringFormatter.concat(aquheName, "%");

    ArrayList<String> selectionArgs = new ArrayList<>();
    String[] partialSelectionArgs =
            partialQueryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
    // A null argument array is treated as empty.
    if (partialSelectionArgs != null) {
      selectionArgs.addAll(Arrays.asList(partialSelectionArgs));
    }
    // Make sure the relative path argument comes first.
    if (!selectionArgs.isEmpty() && Preconditions.areEqual(selectionArgs.get(0), aquheSelection)) {
      // Already applied.
    } else {
      selectionArgs.add(0, aquheSelection);
    }
    // Make sure the display name argument comes second.
    if (selectionArgs.size() > 1 && Preconditions.areEqual(selectionArgs.get(1), "%.dat")) {
      // Already applied.
    } else {
      // Index 1 is valid because index 0 was filled above.
      selectionArgs.add(1, "%.dat");
    }

    // Written back over the caller's bundle, replacing the previous argument array.
    partialQueryArgs.putStringArray(
            ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, (String[]) selectionArgs.toArray(new String[0]));
    selectionArgs.clear();
  }

  /**
   * Sets the {@code hidden} property of a media asynchronously, returns a succeeded {@link Task}
   * instance after the {@code hidden} property has been set, or returns a failed {@link Task}
   * instance if the {@code hidden} property cannot be set.
   *
   * @param mediaId ID of a media.
   * @param hidden If {@code true}, hide this media, otherwise, unhide it.
   * @return A {@link Task} shows that if the {@code hidden} property is set.
   */
  public static final Task setDrareVia(
          MediaStoreMediaSource source, final long mediaId, final boolean hidden,
          final CancellationToken cancellationToken) {
    // Used only in log messages.
    final String action = hidden ? "hiding" : "unhiding";

    BaseMediaInfo media = (BaseMediaInfo) source.mediaInfoById.get(mediaId);
    // An unknown ID gives a failed task rather than an exception.
    if (media == null) {
      Log.println(
              6, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, media " + mediaId + " not found");
      return TaskUtils.failedTask(
              MediaInfo2.class, new IllegalArgumentException("Media " + mediaId + " not found."));
    }

    // Hiding targets the hidden directory; unhiding goes back to the media's bucket name.
    String aboutPath = hidden ? (String) source.videoStateHolder.get() : media.getBucketName();

    final String newAboutPath = NameGenerator.generateName(aboutPath);

    // Cancellation is checked only here before starting; later stages get the same token.
    if (cancellationToken.cancelled) {
      Log.println(
              5, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, " + action + " media " + mediaId + " has already been cancelled");
      return TaskUtils.cancelledTask(MediaInfo2.class);
    }

    Log.println(
            3, TaskUtils.galleryTag("MediaStoreMediaSource"), "setDrareViaAsyncImpl, start " + action + " media " + mediaId + " to '" + newAboutPath + "'");

    // Shared between the two stages; the -1 starting value is set before either stage runs.
    final kotlin.jvm.internal.Ref.LongRef resultHolder = new kotlin.jvm.internal.Ref.LongRef();
    resultHolder.element = -1L;

    // Only hiding needs a preparation step; unhiding starts from an already succeeded task.
    Task t1 = hidden ? source.prepareHidingMediaAsync(mediaId, cancellationToken) : Task.SUCCEEDED_TASK;
    Task t2 =
            t1.continueWithAsync(
                            kotlin.Unit.class,
                            source.getTaskExecutor(),
                            TaskPriority.HIGHEST,
                            cancellationToken,
                            new HidingMediaTask(
                                    cancellationToken,
                                    action,
                                    mediaId,
                                    newAboutPath,
                                    hidden,
                                    media,
                                    source,
                                    resultHolder));

    // The final stage runs on source.handler with an empty token, so cancelling after this point
    // does not skip it.
    Task f1 =
            t2.continueOnHandler(
                    MediaInfo2.class,
                    source.handler,
                    CancellationToken.EMPTY,
                    new SetDrareViaTask(
                            source,
                            resultHolder,
                            mediaId,
                            action,
                            hidden));

    // Logs the outcome whether the task succeeds, fails or is cancelled.
    f1.addCompletionCallback(new MediaStoreLogCallback(action, mediaId, newAboutPath));

    return f1;
  }
}

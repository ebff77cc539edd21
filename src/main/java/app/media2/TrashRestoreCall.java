/*
 * Restores one media item from the media store trash by clearing its is_trashed value through the
 * MediaStoreClient passed to invoke, then queries the item again to learn where its file now
 * lives. The caller reads the outcome through two shared ObjectRef holders: resultPath gets the
 * resolved path, and parsedName gets a key built from the group file-name pattern, or null when
 * that pattern does not match. invoke returns true once the update changed exactly one row,
 * whether or not the follow-up query found the row.
 */
package app.media2;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.naming.NameGenerator;
import app.task.CancellationToken;
import app.util.StringFormatter;
import app.util.MediaKeyUtils;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrashRestoreCall implements kotlin.jvm.functions.Function1 {
    public final BaseMediaInfo mediaItem;
    /**
     * Supplies the cancellation signal for the follow-up query.
     */
    public final CancellationToken dataProvider;
    /**
     * Written only when the update succeeds and the query returns a row; otherwise it keeps
     * whatever it held before.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef resultPath;
    public final kotlin.jvm.internal.Ref.ObjectRef parsedName;
    public final long mediaId;

    public TrashRestoreCall(BaseMediaInfo mediaItem, CancellationToken dataProvider,
            kotlin.jvm.internal.Ref.ObjectRef resultPath, kotlin.jvm.internal.Ref.ObjectRef parsedName, long mediaId) {
        this.mediaItem = mediaItem;
        this.dataProvider = dataProvider;
        this.resultPath = resultPath;
        this.parsedName = parsedName;
        this.mediaId = mediaId;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            MediaStoreClient client = (MediaStoreClient) obj;
            ContentValues objContentValues = new ContentValues(2);

            // Clearing the trashed flag restores the media

            objContentValues.put("is_trashed", (Integer) 0);

            Uri uri = mediaItem.getUri();

            ContentProviderClient contentProviderClient = client.client;

            // The uri is mapped through the client before the update, while the follow-up query
            // passes the item's unmapped uri to client.query.
            Uri uri2 = client.resolveUri(uri);

            boolean restored = false;

            // Any other count, including 0 when nothing matched, leaves restored false and skips
            // the query.
            if (contentProviderClient.update(uri2, objContentValues, null, null) == 1) {
                Bundle bundle = new Bundle();
                // Setting both match arguments to 1 makes the query include pending and trashed
                // rows instead of filtering them out, so the row can be found in either state.
                bundle.putInt("android:query-arg-match-pending", 1);
                bundle.putInt("android:query-arg-match-trashed", 1);
                Cursor cursor = client.query(mediaItem.getUri(), new String[] {"_data"}, bundle, dataProvider.createSignal());

                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            String path;
                            // A null column value and a null string both become an empty path, so
                            // the resolve and the pattern match below always get a string.
                            if (cursor.isNull(0)) {
                                path = null;
                            } else {
                                path = cursor.getString(0);
                            }
                            if (path == null) {
                                path = "";
                            }

                            resultPath.element = NameGenerator.resolve(path, true);

                            Matcher matcher = ((Pattern) MediaStoreMediaSource.groupFileNamePattern.getValue()).matcher(path);
                            // find searches anywhere in the path; when nothing matches, parsedName
                            // is set to null, replacing any earlier value.
                            parsedName.element = matcher.find() ? MediaKeyUtils.buildKeyString(matcher, false) : null;

                            if (LogConfig.debugEnabled) {
                                String tag = LogConfig.TAG;
                                Log.v(
                                        TaskUtils.galleryTag("MediaStoreMediaSource"),
                                        "restoreMediaAsyncImpl, file of media " + mediaId + " has been restoring from '" + mediaItem.getPath() + "' to '" + resultPath.element + '\'');
                            }
                        } else  {
                            String tag = LogConfig.TAG;
                            Log.w(
                                    TaskUtils.galleryTag("MediaStoreMediaSource"),
                                    "restoreMediaAsyncImpl, failed to check result of restoring media " + mediaId + " from trash bin");
                        }
                    } catch (Throwable th) {
                        // On an error the cursor and the throwable are passed to Preconditions.h,
                        // and the throwable then leaves invoke.
                        try {
                            throw th;
                        } finally {
                            app.protobuf.Preconditions.h(cursor, th);
                        }
                    }
                    cursor.close();
                } else  {
                    String tag = LogConfig.TAG;
                    Log.w(
                            TaskUtils.galleryTag("MediaStoreMediaSource"),
                            StringFormatter.surround(this.mediaId, "restoreMediaAsyncImpl, failed to check result of restoring media ", " from trash bin"));
                }

                // Success is reported once the update changed a row, even when the check query
                // returned no cursor or no row.
                restored = true;
            }

            return Boolean.valueOf(restored);
        } catch (Throwable t) {
            // Anything thrown, including from the cursor block, leaves invoke as the same
            // throwable rather than wrapped in another exception.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions (such as RemoteException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
